package com.lannerio;

import android.graphics.Path;

/**
 * Turns SVG path data into a Path: the commands M L H V C Q Z (upper case absolute, lower case
 * relative), numbers separated by spaces or commas, repeated coordinates continuing a command.
 */
public class PathDataParser {

	public static Path parsePath(String data) {
		Path path = new Path();
		if (data == null) {
			return path;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("[MmLlHhVvCcQqZz]|-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?").matcher(data);
		java.util.ArrayList<String> tokens = new java.util.ArrayList<>();
		while (m.find()) {
			tokens.add(m.group());
		}
		char cmd = 'M';
		float x = 0, y = 0, startX = 0, startY = 0;
		int i = 0;
		while (i < tokens.size()) {
			String t = tokens.get(i);
			if (Character.isLetter(t.charAt(0))) {
				cmd = t.charAt(0);
				i++;
				if (cmd == 'Z' || cmd == 'z') {
					path.close();
					x = startX;
					y = startY;
					continue;
				}
			}
			boolean rel = Character.isLowerCase(cmd);
			float ox = rel ? x : 0, oy = rel ? y : 0;
			float[] a = new float[6];
			int n = "MmLlQq".indexOf(cmd) >= 0 ? ("Qq".indexOf(cmd) >= 0 ? 4 : 2) : ("Cc".indexOf(cmd) >= 0 ? 6 : 1);
			if (i + n > tokens.size()) {
				break;
			}
			for (int k = 0; k < n; k++) {
				a[k] = Float.parseFloat(tokens.get(i + k));
			}
			i += n;
			switch (Character.toUpperCase(cmd)) {
			case 'M':
				x = startX = a[0] + ox;
				y = startY = a[1] + oy;
				path.moveTo(x, y);
				cmd = rel ? 'l' : 'L';
				break;
			case 'L':
				path.lineTo(x = a[0] + ox, y = a[1] + oy);
				break;
			case 'H':
				path.lineTo(x = a[0] + ox, y);
				break;
			case 'V':
				path.lineTo(x, y = a[0] + (rel ? y : 0));
				break;
			case 'C':
				path.cubicTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy, x = a[4] + ox, y = a[5] + oy);
				break;
			case 'Q':
				path.quadTo(a[0] + ox, a[1] + oy, x = a[2] + ox, y = a[3] + oy);
				break;
			default:
				i = tokens.size();
			}
		}
		return path;
	}
}
