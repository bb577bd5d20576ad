/*
 * Guesses whether an image file is all black by comparing its byte length with a length recorded
 * for the requested width and height. The result has three states: true or false when the file
 * exists and a length is recorded for that size, and null otherwise, including when reading the
 * file throws.
 */
package com.lannofen.common.tool.thumbnail;

import com.lannofen.common.tool.string.StringTool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ThumbnailManager {

	private static final Logger logger = Logger
			.getLogger(ThumbnailManager.class);

	private static final String UNDERSCORE = "_";

	/**
	 * file length of known black images, keyed by "width_height"
	 */
	private final static Map<String, Long> BLACK_IMAGE_LENGTH_MAP = new HashMap<String, Long>();
	static {
		// Keys are built as width, underscore, height, so this entry is found under "120_120". No
		// other size has an entry, so other sizes always yield null.
		BLACK_IMAGE_LENGTH_MAP.put(120 + UNDERSCORE + 120, 885L);
	};

	public static Boolean isBlackImage(String imageFullPath, int width,
			int height) {
		Boolean isBlackImage = null;
		if (!StringTool.isEmptyString(imageFullPath)) {

			try {
				File imageFile = new File(imageFullPath);
				if (imageFile.exists()) {
					// compare with file length with black images we've seen
					// before, if in map (based on size)
					long imageLength = imageFile.length();
					String mapEntry = width + UNDERSCORE + height;

					if (BLACK_IMAGE_LENGTH_MAP.containsKey(mapEntry)) {
						Long blackImageLength = BLACK_IMAGE_LENGTH_MAP
								.get(mapEntry);
						if (blackImageLength != null) {
							isBlackImage = (imageLength == blackImageLength
									.longValue());
						}
					}
				}
			} catch (Exception e) {
				logger.error("isBlackImage : unable to read file <"
						+ imageFullPath + ">");
			}

		}
		return isBlackImage;
	}

}
