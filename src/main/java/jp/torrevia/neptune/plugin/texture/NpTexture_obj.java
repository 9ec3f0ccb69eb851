package jp.torrevia.neptune.plugin.texture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import jp.torrevia.neptune.utils.NPResource;

public class NpTexture_obj {
	/**
	 * Uploads the app's drawable of this name as an OpenGL ES texture. Must run on the GL thread.
	 * @return テクスチャ名、drawableが無い場合は0
	 */
	public int CreateTexture(String name, Activity ac)
	{
		int resId = NPResource.getResourceId(name, "drawable");
		if (resId == 0) {
			return 0;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(ac.getResources(), resId);

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return textures[0];
	}
}
