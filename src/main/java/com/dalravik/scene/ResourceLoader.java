/*
 * Resolves theme asset names to streams, bitmaps and text, either from a theme directory on disk
 * or through a name-to-entry map and a provider given at construction. setFileMode switches to
 * disk paths when the theme version is above 1, and setBasePath must be called before any disk
 * read because every disk path is basePath plus the asset name. In map mode, openStream and
 * readText look up a ConfigEntry and use its value as the path, while bitmaps and live images come
 * from the provider. release drops the map, then clears and detaches the provider.
 */
package com.dalravik.scene;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cmcm.gl.engine.c3dengine.C3DEngine;
import com.dalravik.scene.engine.theme.ConfigEntry;
import com.dalravik.scene.engine.theme.IconDecoder;

import java.io.InputStream;
import java.util.HashMap;

public class ResourceLoader {
    private String basePath;
    /**
     * Starts false, so map and provider lookups are the default; only setFileMode sets it, and
     * nothing here sets it back.
     */
    private boolean useFileSystem = false;
    private HashMap<String, Object> resourceMap;
    private SceneSession.ResourceLoader owner;

    public ResourceLoader(SceneSession.ResourceLoader resourceLoader){
        owner = resourceLoader;
    }

    private String resolvePath(String baseDir, String path){
        // Without a provider, for example after release, no path is resolved.
        if(owner != null){
            return owner.loadString(baseDir, path);
        }

        return null;
    }

    public InputStream openStream(String assetName){
        String path;

        if(useFileSystem){
            path = basePath + assetName;
        }else{
            // A null or empty name, or no map yet, gives null instead of a lookup.
            if(!TextUtils.isEmpty(assetName) && resourceMap != null){
                ConfigEntry entry = (ConfigEntry)resourceMap.get(assetName);
                path = entry.getValue();
            }else{
                return null;
            }
        }

        return IconDecoder.openStream(path);
    }

    /**
     * File mode decodes from basePath, drawn for DENSITY_XXHIGH. Otherwise the provider
     * loads from its "3d_model" location.
     */
    public Bitmap loadBitmap(String assetName){
        if(useFileSystem){
            return IconDecoder.decodeBitmap(C3DEngine.getContext(), basePath + assetName, DisplayMetrics.DENSITY_XXHIGH);
        }else if(owner != null){
            return owner.loadBitmap("3d_model", assetName);
        }

        return null;
    }

    public void release(){
        if(resourceMap != null){
            resourceMap = null;
        }

        // The provider is cleared before the reference is dropped, so getOwner returns null
        // afterwards and ThemeScene.getThemeName falls back to "default".
        if(owner != null){
            owner.clear();
            owner = null;
        }
    }
    
    public void setFileMode(int fileVersion){
        // Versions 0 and 1 leave the mode as it is; version 2 switches to disk paths.
        if(fileVersion > 1){
            useFileSystem = true;
        }
    }
    
    public void setBasePath(String themePath){
        // A theme path "/a/b" gives "/a/b/theme/", so readText("x") decodes "/a/b/theme/x".
        basePath = themePath + "/theme/";
    }
    
    public void setResourceMap(HashMap<String, Object> rMap){
        resourceMap = rMap;
    }

    public String readText(String key){
        String path;

        if(useFileSystem){
            path = basePath + key;
        } else {
            ConfigEntry entry = (ConfigEntry)resourceMap.get(key);
            // In map mode, the entry's value is the path passed to the decoder.
            path = entry.getValue();
        }

        return IconDecoder.decodeText(path);
    }

    public SceneSession.ResourceLoader getOwner() {
        return owner;
    }

    public String loadLiveImage(String path){
        return resolvePath("live_images", path);
    }
}
