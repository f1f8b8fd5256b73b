/*
 * Extracts the bundled theme.cmt asset once into a cache folder tied to the app version, then
 * parses that folder into a SparseArray keyed by the TYPE_THEME_ constants. The usual path is
 * getThemeCacheDir, then loadTheme, which checks and unzips on first use and then calls
 * parseTheme. parseTheme reads two XML files through XmlReader subclasses, whose ItemParser
 * callbacks build ConfigEntry objects, and loads scene models through SceneLoader. XmlReader hands
 * every start tag to handleTag with no nesting information, so the readers keep the enclosing
 * context in fields (currentGroup, currentName), and tag order in the file decides where each
 * entry lands. lookupValue, getIconPath and loadIconBitmap read entries back out of the array that
 * parseTheme returns.
 */
package com.dalravik.scene.engine.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.Xml;

import com.dalravik.scene.SceneSession;
import com.dalravik.scene.engine.util.io.file.FileDeleter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import theme_engine.SceneLoader;
import theme_engine.model.scene.ModelArgs;
import theme_engine.model.theme3d.Theme3dArgs;

public class ThemeLoader {
	
	/**
	 * 定义theme配置类型
	 */
	private static final int TYPE_THEME_ICONS = 1;
	/**
	 * Keys of the array built by parseTheme; TYPE_THEME_PATH is added last and only when another
	 * key is present.
	 */
	private static final int TYPE_THEME_CONFIGS = 2;
	private static final int TYPE_THEME_PATH = 3;
	private static final int TYPE_THEME_SCENE = 5;

	/**
	 * 获取缓存主题保存的文件夹,不存在时先删除同包名的旧缓存
	 * @param baseDir 存储文件夹（绝对路径）
	 */
	public static File getThemeCacheDir(File baseDir, Context context) {
		// The folder name joins the package name and version code, so com.x at version 12 uses
		// cmt/com.x12, and a new version gets a fresh folder.
		String packageName = context.getPackageName();
		String folderName = packageName + getVersionCode(context);
		File dir = new File(baseDir, "cmt/" + folderName);

		// When the current folder is missing, every entry in cmt whose name starts with the
		// package name is removed, such as cmt/com.x11 left over from an older version.
		if (!dir.exists()) {
			File themeRootDir = new File(baseDir, "cmt");
			deleteWithPrefix(themeRootDir, packageName);
		}
		return dir;
	}

	/**
	 * 获取当前APK版本号
	 */
	private static int getVersionCode(Context context) {
		// Falls back to 0 when the package lookup fails, giving a folder name ending in 0.
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return pInfo != null ? pInfo.versionCode : 0;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return 0;
	}

	/**
	 * 删列文件夹下所有带前缀prefix的文件或文件夹
	 * @param dir
	 * @param prefix
	 */
	public static void deleteWithPrefix(File dir, final String prefix) {
		// listFiles returns null when dir is missing or not a folder, in which case nothing is
		// deleted; matching folders are removed recursively and plain files directly.
		File[] files = dir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(prefix);
			}
		});
		if (files != null) {
			for (File file : files) {
				if (file == null) {
					continue;
				}
				if (file.isDirectory()) {
					FileDeleter.deleteRecursive(file);
				} else {
					file.delete();
				}
			}
		}
	}

	/**
	 * 解析主题,包括创建主题文件夹、校验主题、解压主题以及解析主题配置xml文件.
	 * asset目录下的theme.cmt主题与下载的主题
	 * @param context
	 * @param dir 主题保存路径
	 * @return 返回主题配置数据, 
	 *         为null表示解析失败或校验不成功
	 */
	public static SparseArray<Object> loadTheme(Context context, File dir, SceneSession session) {
		// A missing theme.cmt asset makes the whole load return null before any folder is touched.
		boolean unziped = false;
		InputStream is = null;
		try {
			is = context.getAssets().open("theme.cmt");
		} catch (IOException e) {
			return null;
		}
		if (!dir.exists()) {//如果解压缩目录还没有创建,表示theme还没有解析
			String zipFile = dir.getAbsolutePath() + "/theme.cmt";
			String VERIFY_1 = "202CB962AC59075B964B07152D234B70";
			String VERIFY_2 = "D1D99CA9B7EC0708C83ECCA4B635DBF1";
			// ThemeVerifier.verify receives the asset stream, the zip path inside dir and two
			// fixed check values; only a true result leads to extraction.
			boolean verified = ThemeVerifier.verify(is, zipFile, VERIFY_1, VERIFY_2);
			if (verified) {
				unziped = unzip(zipFile, dir.getAbsolutePath());
				// The temporary zip is removed after the extraction attempt, whether or not it
				// succeeded.
				new File(zipFile).delete();
			}
			// A failed check or extraction leaves no folder, so no later load takes it as installed.
			if (!unziped) {
				FileDeleter.deleteRecursive(dir);
			}
		} else {
			// An existing folder counts as already extracted, so no check is repeated and the
			// unused asset stream is only closed.
			unziped = true;
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		if (unziped) {
			return parseTheme(dir, session);
		}
		return null;
	}
	
	/**
	 * A plain file at the path is deleted; a missing path is created with its parent folders; an
	 * existing folder is left as is.
	 */
	private static File ensureDirectory(String dirName) {
		File dir = new File(dirName);
		if (dir.isFile()) {
			dir.delete();
		} else if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 解压zip文件.
	 * @param zipFile 需要解压的文件名
	 * @param dirPath 解压到的文件夹路径
	 * @return 是否解压成功
	 */
	public static boolean unzip(String zipFile, String dirPath) {
		boolean unzipped = false;
		ZipFile zip = null;
		try {
			// A trailing separator is appended so that entry names can be concatenated directly
			// onto the path.
			dirPath = ensureDirectory(dirPath).getAbsolutePath() + File.separator;
			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// One 1024-byte buffer is reused for every entry; readLen tells how much of it each
			// read filled.
			final int bufLen = 1024;
			byte[] buffer = new byte[bufLen];
			int readLen = 0;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Directory entries are created under their raw name, without the GB2312
				// re-decoding that file entries get.
				if (entry.isDirectory()) {
					File dir = new File(dirPath + entry.getName());
					dir.mkdirs();
					continue;
				}

				// resolveGbkFile also creates the parent folders, so the output stream can open
				// even when the zip holds no directory entries.
				File extractFile = resolveGbkFile(dirPath, entry.getName());
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(extractFile));

				InputStream eis = null;
				try {
					eis = new BufferedInputStream(zip.getInputStream(entry));
					while ((readLen = eis.read(buffer, 0, bufLen)) != -1) {
						bos.write(buffer, 0, readLen);
					}
				} finally {
					if (eis != null) {
						eis.close();
					}
					bos.close();
				}
			}
			// Reached only when every entry was written; any exception skips this and returns
			// false, leaving already extracted files in place.
			unzipped = true;
		} catch (Exception e) {
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception e) {
				}
			}
		}
		return unzipped;
	}
	
	/**
	 * 将zip条目名的各段按GB2312重新解码,并创建所需的父文件夹
	 */
	private static File resolveGbkFile(String rootPath, String entryName) {
		// "a/b/c.png" splits into a, b and c.png: the folders a/b are created under rootPath and
		// the file rootPath/a/b/c.png is returned. Each part is turned back into ISO-8859-1 bytes
		// and read again as GB2312, and a part whose conversion throws keeps its original text.
		File root = new File(rootPath);
		String[] parts = entryName.split("/");

		int len = parts.length;
		// An entry name of just "/" splits into an empty array, so rootPath itself is returned.
		if (len >= 1) {
			for (int i = 0; i < len - 1; i++) {
				String name = parts[i];
				try {
					name = new String(name.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
				}
				root = new File(root, name);
			}
			if (!root.exists()) {
				root.mkdirs();
			}
			String fileName = parts[len - 1];
			try {
				fileName = new String(fileName.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
			}
			return new File(root, fileName);
		}
		return root;
	}
	
	/**
	 * 解析Theme配置文件
	 * @param themeCacheDir
	 * @return
	 */
	public static SparseArray<Object> parseTheme(File themeCacheDir,  SceneSession session) {
		// Returns null for a missing folder or a non-folder; otherwise returns an array, which may
		// be empty.
		if (themeCacheDir == null || !themeCacheDir.exists() || !themeCacheDir.isDirectory()) {
			return null;
		}

		SparseArray<Object> array = new SparseArray<Object>();
		String path = themeCacheDir.getAbsolutePath();

		// The icon and config maps are stored only when non-empty, so an absent or empty XML file
		// leaves its key out.
		SparseArray<HashMap<String, IconItem>> icons = loadIconsXml(path);
		if (icons != null && icons.size() > 0) {
			array.put(TYPE_THEME_ICONS, icons);
		}

		HashMap<String, Object> configs = loadLauncherConfig(path);
		if (configs != null && configs.size() > 0) {
			array.put(TYPE_THEME_CONFIGS, configs);
		}
		// The Theme3dArgs load result is set on the session, while the ModelArgs load result is
		// stored under TYPE_THEME_SCENE; without a session neither is loaded.
		if(session!=null) {
			session.setModel(new SceneLoader(session.getScriptEngine(), new Theme3dArgs()).load(path, null));
			array.put(TYPE_THEME_SCENE, new SceneLoader(session.getScriptEngine(), new ModelArgs()).load(path, null));
		}

		// The path is put last, so it is present only when another key was added.
		if (array.size() > 0) {//添加一条主题的绝对路径作为引用
			array.put(TYPE_THEME_PATH, path);
		}
		return array;
	}
	
	/**
	 * Two-level lookup: lookupValue("weather", "sun", configs, TYPE_THEME_CONFIGS) returns
	 * configs[2]["weather"]["sun"]. It gives null when the type is absent, the group is absent, or
	 * the group holds a single entry rather than a map, as plain model entries do.
	 */
	public static Object lookupValue(String group, String name, SparseArray<Object> configs, int type) {
		Object value = configs.get(type);
		if (value instanceof HashMap<?, ?>) {
			@SuppressWarnings("unchecked")
			Object item = ((HashMap<String, Object>) value).get(group);
			if (item instanceof HashMap<?, ?>) {
				return ((HashMap<?, ?>) item).get(name);
			}
		}
		return null;
	}

	public static Object lookupConfig(String group, String name, SparseArray<Object> configs) {
		return lookupValue(group, name, configs, TYPE_THEME_CONFIGS);
	}

	/**
	 * Returns the path of the ConfigEntry found under group and name, or null when there is none.
	 */
	public static String getIconPath(String group, String name, SparseArray<Object> configs) {
		Object entry = lookupConfig(group, name, configs);
		if (entry != null) {
			return ((ConfigEntry) entry).getPath();
		}
		return null;
	}

	public static Bitmap loadIconBitmap(Context context, String group, String name, int density,
			SparseArray<Object> configs) {
		Object entry = lookupConfig(group, name, configs);
		// The instanceof check makes any non-ConfigEntry value, or a missing one, yield null;
		// decoding is left to IconDecoder with the given density.
		if (entry instanceof ConfigEntry) {
			return decodeIconBitmap(context, (ConfigEntry) entry, density);
		}
		return null;
	}
	
	public static Bitmap decodeIconBitmap(Context context, ConfigEntry icon, int density) {
		return IconDecoder.decode(context, icon.getPath(), density);
	}

	public static SparseArray<HashMap<String, IconItem>> loadIconsXml(final String basePath) {
		// Relative to the extracted theme folder; a missing file makes parseXmlFile return null.
		String xmlFile = basePath + "/" + "theme/app_theme_icons.xml";//config path

		IconsXmlReader reader = new IconsXmlReader();
		// The callback captures basePath, so every ConfigEntry built for this file gets the theme
		// folder.
		reader.setItemParser(new ItemParser<IconItem>() {

			@Override
			public IconItem parseItem(XmlPullParser parser, String attrName, String namespace) {
				return parseIconEntry(basePath, namespace, parser);
			}

		});

		return reader.parseXmlFile(xmlFile);
	}
	
	public static class IconsXmlReader extends XmlReader<SparseArray<HashMap<String, IconItem>>> {

		/**
		 * -1 means no icons tag has been seen yet, so icon tags that come before the first icons
		 * tag are skipped.
		 */
		private int currentGroup = -1;
		/**
		 * Taken once from the first attribute of the first icons tag and reused for every later
		 * attribute lookup.
		 */
		private String namespace;

		private ItemParser<IconItem> itemParser;

		public void setItemParser(ItemParser<IconItem> parser) {
			itemParser = parser;
		}

		@Override
		public boolean isRootTag(XmlPullParser parser, String rootTag) {
			if ("themeIcons".equals(rootTag)) {
				// A fresh result is created only when the root is themeIcons; any other root makes
				// parseXmlFile return null.
				result = new SparseArray<HashMap<String, IconItem>>();
				return true;
			}
			return false;
		}

		@Override
		public void handleTag(XmlPullParser parser, String tagName) {
			IconItem item = null;
			if ("icons".equals(tagName)) {
				if (namespace == null) {
					namespace = parser.getAttributeNamespace(0);
				}
				// The group number is the value of the tag's first attribute; a non-numeric value
				// throws, ending the parse with the groups read so far.
				currentGroup = Integer.parseInt(parser.getAttributeValue(0));

			} else if ("icon".equals(tagName) && currentGroup != -1) {
				if (itemParser != null) {
					item = itemParser.parseItem(parser, "config_drawable", namespace);
				}
				if (item != null) {
					item.group = currentGroup;
					// Icons are kept in one map per group, and a later icon with the same name in
					// the same group replaces the earlier one.
					HashMap<String, IconItem> items = result.get(item.group);
					if (items == null) {
						items = new HashMap<String, IconItem>();
						result.put(item.group, items);
					}
					items.put(item.name, item);
				}

			}
		}

	}
	
	public static HashMap<String, Object> loadLauncherConfig(final String basePath) {
		// Read from the same theme folder as app_theme_icons.xml; a missing file makes
		// parseXmlFile return null.
		String xmlFile = basePath + "/" + "theme/launcher_theme_config.xml";

		ConfigXmlReader reader = new ConfigXmlReader();
		reader.setItemParser(new ItemParser<IconItem>() {

			@Override
			public IconItem parseItem(XmlPullParser parser, String attrName, String namespace) {
				return parseConfigEntry(basePath, attrName, namespace, parser);
			}

		});
		return reader.loadConfigs(xmlFile);
	}
	
	public static class ConfigXmlReader extends XmlReader<HashMap<String, Object>> {

		private ItemParser<IconItem> itemParser;
		private String namespace;
		/**
		 * Name of the most recent model tag; every later non-model tag is attached to it until the
		 * next model tag.
		 */
		private String currentName;

		/**
		 * 涉及多个主题的关键元素,
		 * 例如"widgetskin",主题中可能有很多widget类型的主题,
		 * 所以这里统一将这些属于主题集合的元素特殊处理
		 */
		private String widgetSkin = "widgetskin";
		private String iconbg_list = "iconbg_list";
		private String sounds = "sounds";
		private String model3d = "3d_model";
		private String items3dSounds = "3DSounds";
		private String weather = "weather";
		private String menu = "menu";
		private String pageindicator = "pageindicator";
		private String shortcutbar = "shortcutbar";
		private String alert_widget_weather = "alert_widget_weather";
		private String search = "search";
		private String liveImages = "live_images";

		public HashMap<String, Object> loadConfigs(String xmlFile) {
			return super.parseXmlFile(xmlFile);
		}

		@Override
		public boolean isRootTag(XmlPullParser parser, String rootTag) {
			if ("themeConfigs".equals(rootTag)) {
				result = new HashMap<String, Object>();
				return true;
			}
			return false;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleTag(XmlPullParser parser, String tagName) {
			// A model tag opens a new context: its entry becomes currentName, and a null entry
			// leaves the previous context in place.
			if ("model".equals(tagName)) {
				if (namespace == null) {
					namespace = parser.getAttributeNamespace(0);
				}
				IconItem item = null;
				Object value = null;
				if (itemParser != null) {
					item = itemParser.parseItem(parser, "config_drawable", namespace);
					value = item;
				}
				if (value == null) {
					return;
				}
				currentName = item.name;
				// Only names outside the collection list are stored directly as their entry; for
				// example, a model named foo maps result["foo"] to its ConfigEntry.
				if (currentName != null && !weather.equals(currentName) && !menu.equals(currentName)
						&&!pageindicator.equals(currentName)&&!alert_widget_weather.equals(currentName)
						&&!shortcutbar.equals(currentName)&&!search.equals(currentName)
						&&!currentName.startsWith(widgetSkin)&&!iconbg_list.equals(currentName)
						&&!sounds.equals(currentName) && !items3dSounds.equals(currentName)&&!model3d.equals(currentName)
						&&!liveImages.equals(currentName)) {
					result.put(currentName, value);
				}
				// A sounds or 3DSounds group is created here, with the model's config_name as
				// source, so it exists even when no audio tags follow.
				if (currentName != null && (sounds.equals(currentName)||items3dSounds.equals(currentName))) {
					IconGroup group = (IconGroup) result.get(currentName);
					if (group == null) {
						group = new IconGroup();
						group.setName(currentName);
						if (value instanceof ConfigEntry) {
							group.setSource(((ConfigEntry) value).type);
						}
						result.put(currentName, group);
					}
				}						
			} else {
				IconItem item = null;
				Object value = null;
				// Under these collection names, only icon and skinattr tags are kept; skinattr
				// passes a null attribute name, and when that lookup gives null, parseConfigEntry
				// reads config_value instead.
				if ((weather.equals(currentName) || menu.equals(currentName)
						|| pageindicator.equals(currentName)|| shortcutbar.equals(currentName)
						|| alert_widget_weather.equals(currentName) || search.equals(currentName) 
						|| (currentName != null && currentName.startsWith(widgetSkin))
						|| liveImages.equals(currentName))
						&& ("icon".equals(tagName) || "skinattr".equals(tagName))) {
					if (itemParser != null) {
						item = itemParser.parseItem(parser,
							("icon".equals(tagName) ? "config_drawable" : null), namespace);
						value = item;
					}
					
					// One map per collection, keyed by item name, so duplicate names keep the last
					// value.
					HashMap<String, Object> items = (HashMap<String, Object>) result.get(currentName);
					if (items == null) {
						items = new HashMap<String, Object>();
						result.put(currentName, items);
					}							
					items.put(item.name, value);
				} else if (iconbg_list.equals(currentName) && "icon".equals(tagName) ) {
					if (itemParser != null) {
						item = itemParser.parseItem(parser, "config_drawable", namespace);
						value = item;
					}
					List<IconItem> items = (List<IconItem>) result.get(iconbg_list);
					if (items == null) {
						items = new ArrayList<IconItem>();
						result.put(iconbg_list, items);
					}
					items.add((IconItem) value);
				} else if ((sounds.equals(currentName)||items3dSounds.equals(currentName)) && "audio".equals(tagName)) {
					if (itemParser != null) {
						item = itemParser.parseItem(parser, "config_audio", namespace);
						value = item;
					}
					IconGroup group = (IconGroup) result.get(currentName);
					if (group == null) {
						group = new IconGroup();
						group.setName(currentName);
						if (value instanceof ConfigEntry) {
							group.setSource(((ConfigEntry) value).type);
						}
						result.put(currentName, group);
					}
					// The reference copies the name plus the type and path of the parsed entry;
					// any other value type stops handling of this tag.
					ResourceRef ref = null;
					if (value instanceof ConfigEntry) {
						ConfigEntry config = (ConfigEntry) value;
						ref = new ResourceRef(item.name, config.type, config.getPath());
					} else if (value instanceof DrawableIcon) {
						DrawableIcon config = (DrawableIcon) value;
						ref = new ResourceRef(item.name, config.drawable, config.getDrawablePath());
					} else {//非法数据
						return;
					}
					group.getItems().add(ref);
				} else if (model3d.equals(currentName)) {
					if (itemParser != null) {
						item = itemParser.parseItem(parser, "config_drawable", namespace);
						value = item;
					}							
					HashMap<String, Object> items = (HashMap<String, Object>) result.get(model3d);
					if (items == null) {
						items = new HashMap<String, Object>();
						result.put(model3d, items);
					}
					items.put(item.name, value);
				} else {
					// Any other tag goes into a map under currentName; if that key holds a non-map
					// value, such as a plain model entry, it is replaced by a new map.
					if (itemParser != null) {
						item = itemParser.parseItem(parser, "config_drawable", namespace);
						value = item;
					}
					Object object = result.get(currentName);
					HashMap<String, Object> items = object instanceof HashMap<?, ?> ? (HashMap<String, Object>) object
							: null;
					if (items == null) {
						items = new HashMap<String, Object>();
						result.put(currentName, items);
					}
					items.put(item.name, value);
				}			
			}
		}

		public void setItemParser(ItemParser<IconItem> parser) {
			itemParser = parser;
		}
		
		
	}
	
	/**
	 * Lets each reader choose which attribute to read, while the factory methods decide how an
	 * entry is built.
	 */
	private static interface ItemParser<T> {
		
		T parseItem(XmlPullParser parser, String name, String namespace);
	}
	
	/**
	 * Ignores the requested attribute name and always reads icon_name as the type and icon as the
	 * path.
	 */
	private static ConfigEntry parseIconEntry(String basePath, String namespace, XmlPullParser parser) {
		String type = parser.getAttributeValue(namespace, "icon_name");
		String path = parser.getAttributeValue(namespace, "icon");
		return new ConfigEntry(basePath, type, path);
	}
	/**
	 * Reads config_name as the type and attrName as the value, falling back to config_value when
	 * that attribute is absent.
	 */
	private static ConfigEntry parseConfigEntry(String basePath, String attrName,String namespace, XmlPullParser parser) {
		String type = parser.getAttributeValue(namespace, "config_name");
		String value = parser.getAttributeValue(namespace, attrName);
		if (value == null) {
			value = parser.getAttributeValue(namespace, "config_value");
		}
		return new ConfigEntry(basePath, type, value);
	}
	
	
	public static abstract class XmlReader<R> {
		
		/**
		 * Set by isRootTag, filled by handleTag and returned by parseXmlFile; it stays null if the
		 * root tag does not match.
		 */
		public R result;

		public abstract boolean isRootTag(XmlPullParser parser, String rootTag);

		public abstract void handleTag(XmlPullParser parser, String tagName);
		
		/**
		 * Any parse or I/O exception is swallowed, and whatever result holds at that point is
		 * returned, so a malformed file can yield a partial map.
		 */
		public R parseXmlFile(String xmlFile) {
			FileInputStream fin = null;
			try {
				File file = new File(xmlFile);
				if (!file.exists()) {
					return null;
				}
				int type;
				XmlPullParser parser = Xml.newPullParser();
				fin = new FileInputStream(file);
				parser.setInput(fin, "UTF-8");
				String rootTag = readRootName(parser);
				// Depth of the root element (1), used to find its closing tag.
				int depth = parser.getDepth();
				if (!isRootTag(parser, rootTag)) {
					return null;
				}
				// Stops at the root's own end tag or at end of document; end tags of nested
				// elements have greater depth and do not stop the loop.
				while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
						&& type != XmlPullParser.END_DOCUMENT) {

					if (type != XmlPullParser.START_TAG) {
						continue;
					}

					// Every start tag at any depth reaches handleTag, so nesting is known only
					// through the reader's own fields.
					handleTag(parser, parser.getName());
				}

			} catch (Exception e) {
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (Exception e) {
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Skips any leading content up to the first start tag and throws when the document ends first.
	 */
	private static String readRootName(XmlPullParser parser) throws IOException, XmlPullParserException {
		int type;
		while (true) {
			type = parser.next();
			if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}
		return parser.getName();
	}
}
