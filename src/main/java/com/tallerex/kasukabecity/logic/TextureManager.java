/*
 * Builds textures from pixmaps or encoded image bytes, and picks the format and size for
 * downloaded textures on the current device. setupDlTextureFormat writes its choice into static
 * fields of RootStage, using the GPU's compressed-format list from listTextureFormat and, on iOS
 * or Android, the platform string passed in. iOS is judged by device-string prefixes, and Android
 * by API level and renderer name.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.IntArray;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Texture関連のユーティリティクラス。
 */
public class TextureManager {

	private TextureManager() {
	}

	/**
	 * 指定したPixmapに基づくTextureを作成する。
	 * 
	 * @param pixmap
	 * @return Texture インスタンス
	 */
	public static Texture createTexture(Pixmap pixmap) {
		// Pixmapはdisposeせず、managedとして作成する
		PixmapTextureData mapData = new PixmapTextureData(pixmap, pixmap.getFormat(), false, false, true);
		// PixmapTextureData arguments: no mipmaps, keep the pixmap, managed, so the texture can be
		// rebuilt from the same pixmap after a context loss.
		Texture texture = new Texture(mapData);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return texture;
	}

	/**
	 * managedとしたTextureの内部更新を行う。
	 * 
	 * @param texture
	 *            対象のテクスチャーインスタンス
	 */
	public static void updateTexture(Texture texture) {
		if (!texture.isManaged()) {
			throw new RuntimeException("update");
		}
		// Because createTexture keeps the pixmap, consumePixmap hands back that same pixmap, so
		// edits to it since creation are what get uploaded.
		Pixmap pixmap = texture.getTextureData().consumePixmap();
		texture.bind();
		// The whole pixmap is copied into mip level 0 at offset (0,0), so the pixmap must be no
		// larger than the texture.
		Gdx.gl.glTexSubImage2D(texture.glTarget, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight(), pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
	}

	public static Texture loadBytes(byte[] bytes) {
		if (bytes != null && bytes.length != 0) {
			try {
				Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
				// The encoded bytes are decoded into an RGBA4444 texture. The decoded pixmap is
				// disposed after upload and the texture is not managed. Bad bytes yield null
				// rather than an exception.
				PixmapTextureData mapData = new PixmapTextureData(pixmap, Pixmap.Format.RGBA4444, false, true, false);
				Texture texture = new Texture(mapData);
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				return texture;
			} catch (Exception e) {
				Logger.debug("Failed to load Texture from bytes", e);
				return null;
			}
		} else {
			return null;
		}
	}

	public static Texture loadBytes565(byte[] bytes) throws Exception {
		if (bytes != null && bytes.length != 0) {
			try {
				Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
				// Same as loadBytes but with RGB565 and no alpha channel, and a decode failure is
				// logged and rethrown to the caller.
				PixmapTextureData mapData = new PixmapTextureData(pixmap, Pixmap.Format.RGB565, false, true, false);
				Texture texture = new Texture(mapData);
				texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				return texture;
			} catch (Exception e) {
				Logger.debug("Failed to load Texture from bytes", e);
				throw e;
			}
		} else {
			return null;
		}
	}

	/**
	 * 動的テクスチャの選定
	 */
	public static void setupDlTextureFormat(String etc) {
		Logger.debug("setupDlTextureFormat:platform=" + etc);
		IntArray formats = listTextureFormat();

		Application.ApplicationType type = Gdx.app.getType();
		switch (type) {
		case iOS:
			if (canEtc2Ios(etc)) {
				RootStage.textureFormat = 2;
				/**
				 * 機種毎に制限あり
				 */
				RootStage.textureSize = (isLargeIos(etc)) ? 1 : 2;
				// Preloading is enabled only together with texture size 1.
				RootStage.usePreload = (RootStage.textureSize == 1) ? true : false;
			} else {
				RootStage.textureFormat = 0;
				RootStage.textureSize = 3;
			}
			break;
		case Android:
			if (canETC2(formats)) {
				RootStage.textureFormat = 2;
				RootStage.textureSize = isLargeAndroid(etc) ? 1 : 2;
			} else {
				RootStage.textureFormat = 0;
				RootStage.textureSize = 3;
			}
			break;
		default:
			// On other platforms the setting changes only when assets are not local. A size
			// already below 3 is kept with format 2 when ETC2 is available; otherwise it falls
			// back to format 0 and size 3.
			if (!DebugLogic.isLocalAsset()) {
				int size = RootStage.textureSize;
				RootStage.textureFormat = 0;
				RootStage.textureSize = 3;
				if (size < 3 && canETC2(formats)) {
					RootStage.textureFormat = 2;
					RootStage.textureSize = size;
				}
			}
			break;
		}
	}

	public static IntArray listTextureFormat() {
		IntArray result = new IntArray();

		// 1024 bytes hold 256 ints, the space given to the GL query results.
		IntBuffer ints = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder()).asIntBuffer();
		if (Gdx.gl30 != null) {
			Gdx.gl30.glGetIntegerv(GL30.GL_NUM_COMPRESSED_TEXTURE_FORMATS, ints);
		} else {
			Gdx.gl.glGetIntegerv(GL20.GL_NUM_COMPRESSED_TEXTURE_FORMATS, ints);
		}
		ints.rewind();
		// The first int of the first query is the number of compressed formats; the second query
		// fills the list, which the loop reads that many entries from.
		int length = ints.get();

		IntBuffer format = ByteBuffer.allocateDirect(1024).order(ByteOrder.nativeOrder()).asIntBuffer();
		if (Gdx.gl30 != null) {
			Gdx.gl30.glGetIntegerv(GL30.GL_COMPRESSED_TEXTURE_FORMATS, format);
		} else {
			Gdx.gl.glGetIntegerv(GL20.GL_COMPRESSED_TEXTURE_FORMATS, format);
		}

		for (int i = 0; i < length; i++) {
			int code = format.get();
			result.add(code);
			Logger.debug("texture format:" + code);
		}
		return result;
	}

	private static boolean canETC2(IntArray array) {
		// Only RGBA8 ETC2 with EAC alpha counts as ETC2 support here.
		boolean b = array.contains(GL30.GL_COMPRESSED_RGBA8_ETC2_EAC);
		Logger.debug("use etc2_eac:" + b);
		return b;
	}

	/**
	 * @return ETC2対応OSEtc2_eac時にtrue
	 */
	private static boolean canEtc2Ios(String etc) {
		if (etc == null) {
			return false;
		}

		// ETC2非対応の機種を除外
		String[] exclude = new String[] { "IPHONE2,", "IPHONE3,", "IPHONE4,", "IPHONE5,", "IPOD4,", "IPOD5,", "IPAD2,", "IPAD3," };

		// Matching is case-insensitive, and each pattern ends with a comma, so "IPHONE2," matches
		// "iPhone2,1" but not "iPhone10,1".
		String item = etc.toUpperCase();
		for (String s : exclude) {
			if (item.startsWith(s)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isLargeIos(String etc) {
		if (etc == null) {
			return false;
		}
		// Devices that start with these prefixes return false; every other non-null string returns
		// true.
		String[] SELECT = new String[] { "IPHONE6,", "IPHONE7,", "IPOD7,", "IPAD4," };
		String item = etc.toUpperCase();
		Logger.debug(item);
		for (String s : SELECT) {
			if (item.startsWith(s)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * androイド4.x以下とGPUで判断取る。
	 */
	private static boolean isLargeAndroid(String etc) {
		int codeVersion = Gdx.app.getVersion();
		if (codeVersion < 21) {
			Logger.debug("OS が古いため中解像度:API_LEVEL=" + codeVersion);
			return false;
		} else {
			try {
				String gpu = Gdx.gl.glGetString(GL20.GL_RENDERER);
				if (gpu.startsWith(gpu)) {
					// Characters from index 11 onward are parsed as a number. For example, "Adreno
					// (TM) 540" gives " 540", which trims to 540; that is not below 530, so the
					// result is true. A renderer string without a number there throws, and the
					// catch returns false.
					int adreno = Integer.parseInt(gpu.substring(11).trim());
					if (adreno < 530) {
						Logger.debug("adreno " + adreno + " は530未満なので中画質");
						return false;
					}
				}
			} catch (Exception ex) {
				Logger.debug("GPUパースエラー");
				return false;
			}
		}
		return true;
	}

}
