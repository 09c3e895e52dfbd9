/*
 * Static helpers for images: sampled decoding of large image files, PNG-then-Base64 encoding of
 * bitmaps, an MD5 hex digest of a file and the EXIF rotation of a photo. Each method catches its
 * exceptions and returns null, or 0 for the rotation, instead of throwing, so callers must check
 * the result. decodeSampledFile relies on calculateSampleSize to pick the downscale factor from
 * the image bounds.
 */
package com.calderio.tax.info.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.calderio.tax.base64.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * Bitmap图片的相关处理
 */
public final class BitmapUtils {

	/**
	 * Derives inSampleSize from the bounds read in the first decode pass. It takes the side ratio
	 * needed to fit maxNumOfPixels, rounded up to a power of two when at most 8, otherwise to a
	 * multiple of 8. For 4000x3000 and 1,000,000 pixels, sqrt(12) rounds up to 4 and stays 4. For
	 * 100,000 pixels, sqrt(120) rounds up to 11, and (11+7)/8*8 gives 16.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options, int maxNumOfPixels) {

		int k = 1;

		double w = options.outWidth;

		double h = options.outHeight;

		// -1 means no pixel limit and yields 1, which keeps full size.
		int sampleSize = (maxNumOfPixels == -1) ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));

		if (128 >= sampleSize && maxNumOfPixels == -1) {
			sampleSize = 1;
		}

		if (sampleSize <= 8) {
			// Doubles k until it reaches sampleSize, so 3 becomes 4 and 5 becomes 8.
			while (k < sampleSize) {
				k = k << 1;
			}
			sampleSize = k;
		} else {
			sampleSize = (sampleSize + 7) / 8 * 8;
		}

		return sampleSize;
	}

	/**
	 * maxNumOfPixels is the maximum pixel count passed to calculateSampleSize, or -1 for none.
	 */
	public static Bitmap decodeSampledFile(String filePath, int maxNumOfPixels) {
		Bitmap bitmap = null;
		// A null or empty path returns null before any file is opened.
		if (filePath == null || filePath.length() == 0)
			return bitmap;

		FileInputStream inputSteam = null;
		try {
			inputSteam = new FileInputStream(filePath);
			FileDescriptor fDescriptor = inputSteam.getFD();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight without allocating pixels, and the
			// sample size is computed from them.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fDescriptor, null, options);
			options.inSampleSize = calculateSampleSize(options, maxNumOfPixels);

			try {
				options.inJustDecodeBounds = false;
				// The second pass decodes by path with the chosen sample size; an OutOfMemoryError
				// here is logged and leaves bitmap null.
				bitmap = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
				Log.d("tryGetBitmap()", "此方法内存溢出。。。tryGetBitmap()");
				e.printStackTrace();
			}

		} catch (Exception e) {
			bitmap = null;
			e.printStackTrace();
		} finally {
			if (inputSteam != null) {
				try {
					inputSteam.close();
				} catch (IOException iOException) {
					iOException.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	public static String bitmapToString(Bitmap bitmap) {
		String imageString = null;
		byte[] imageBytes = bitmapToBytes(bitmap);
		if (imageBytes != null) {
			// When PNG compression failed, imageBytes is null, so null is returned instead of a
			// Base64 string.
			imageString = Base64.encode(imageBytes);
		}
		return imageString;
	}

	public static String fileMd5(File file) {
		FileInputStream inputstream = null;
		String md5String = null;
		try {
			inputstream = new FileInputStream(file);
			FileChannel fileChannel = inputstream.getChannel();
			// Maps the whole file read-only and feeds the mapping to the digest in one update; any
			// failure along the way returns null.
			MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(buffer);
			BigInteger bigInteger = new BigInteger(1, messageDigest.digest());
			// Padded to 32 hex characters, since BigInteger drops leading zeros.
			md5String = String.format("%032x", bigInteger);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputstream != null) {
				try {
					inputstream.close();
				} catch (IOException iOException) {
					iOException.printStackTrace();
				}
			}
		}
		return md5String;
	}

	/**
	 * Degrees (0, 90, 180 or 270) a photo must be turned by, read from its EXIF orientation; 0 when
	 * the file has none or cannot be read.
	 */
	public static int readRotation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Orientations other than the three rotations, including flips and a missing tag,
			// leave the result at 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	private static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] returnBytes = null;
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			// A null bitmap throws inside this try and the empty catch swallows it, so the method
			// returns null rather than failing.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			returnBytes = output.toByteArray();
		} catch (Exception e) {
		} finally {
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException iOException) {
					iOException.printStackTrace();
				}
			}
		}
		return returnBytes;
	}

}
