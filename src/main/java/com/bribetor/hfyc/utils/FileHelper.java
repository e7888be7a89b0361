package com.bribetor.hfyc.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类
 */
public class FileHelper {

	/**
	 * 图片转为PNG输入流
	 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 将输入流写入文件(覆盖)，所在目录不存在时先创建
	 */
	public static void saveFiles(InputStream is, String filePath) throws IOException {
		File file = new File(filePath);
		// filePath must contain a directory, because a bare name has no parent file. An existing
		// directory just makes mkdirs return false.
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
		}
		// Only the output file is closed here. The caller still owns and closes is.
		fos.close();
	}
}
