package com.engine.sprite;

import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.cmcm.gl.engine.c3dengine.objects.RenderContext;
import com.dalravik.scene.ThemeScene;
import com.elbelix.engine.scene.sprite.SpriteUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * A textured mesh read from a theme model file in Wavefront OBJ form: "v x y z" and "vt u v"
 * lines, and "f" lines of vertex/uv indices (polygons are split into triangles). A model the
 * theme lacks draws nothing.
 */
public class Model3D extends BaseSprite {
    private String texture;
    private int textureId;
    private int blendMode;

    public Model3D(ThemeScene host, String modelName) {
        super(host);
        setNode(load(host.getResourceLoader().openStream(modelName)));
    }

    private BaseScene load(InputStream in) {
        ArrayList<float[]> points = new ArrayList<>();
        ArrayList<float[]> uvs = new ArrayList<>();
        ArrayList<int[]> corners = new ArrayList<>();
        ArrayList<int[]> faces = new ArrayList<>();
        if (in != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = reader.readLine()) != null;) {
                    String[] t = line.trim().split("\\s+");
                    if (t[0].equals("v") || t[0].equals("vt")) {
                        float[] v = new float[3];
                        for (int i = 1; i < t.length && i <= 3; i++) {
                            v[i - 1] = Float.parseFloat(t[i]);
                        }
                        (t[0].equals("v") ? points : uvs).add(v);
                    } else if (t[0].equals("f")) {
                        int[] face = new int[t.length - 1];
                        for (int i = 1; i < t.length; i++) {
                            String[] idx = t[i].split("/");
                            corners.add(new int[] { Integer.parseInt(idx[0]) - 1,
                                    idx.length > 1 && !idx[1].isEmpty() ? Integer.parseInt(idx[1]) - 1 : -1 });
                            face[i - 1] = corners.size() - 1;
                        }
                        for (int i = 1; i + 1 < face.length; i++) {
                            faces.add(new int[] { face[0], face[i], face[i + 1] });
                        }
                    }
                }
            } catch (Exception e) {
                corners.clear();
                faces.clear();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    corners.clear();
                    faces.clear();
                }
            }
        }
        BaseScene mesh = new BaseScene(corners.size(), faces.size(), true, false, true) {
            @Override
            public void onBindShader() {
                super.onBindShader();
                SpriteUtils.bind(textureId, blendMode);
            }
        };
        for (int[] c : corners) {
            float[] p = points.get(c[0]);
            float[] uv = c[1] >= 0 ? uvs.get(c[1]) : new float[2];
            mesh.vertices().add(p[0], p[1], p[2], uv[0], 1 - uv[1], 0, 0, 0, 1, 1, 1, 1);
        }
        for (int[] f : faces) {
            mesh.faces().add(f[0], f[1], f[2]);
        }
        return mesh;
    }

    public void setTexture(String name) {
        texture = name;
        textureId = 0;
    }

    /** 1 adds the model's light to what lies behind it; 0 draws it over. */
    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    public void prepare(RenderContext context) {
        super.prepare(context);
        if (texture != null && textureId == 0) {
            textureId = SpriteUtils.texture(host, texture);
        }
    }
}
