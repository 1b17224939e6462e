/*
 * Loads and saves images, looking first in the app's assets under img/ and then in a fixed cache
 * directory on external storage. The loaders that take a URL download into that directory when the
 * file is absent there. The two sized loaders read an image's dimensions before decoding and
 * decode a subsampled bitmap at a scale ImageUtil picks. One shared instance comes from
 * getInstance, and setAssetManager must be called on it before any loadImg or isAssetImgExist
 * call, since those use the asset manager. Failures are swallowed or printed, so callers see them
 * only as a null bitmap.
 */
package com.cyberia.recom.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
	/**
	 * Created on the first getInstance call; its constructor makes the cache folder only if
	 * storage is mounted at that moment.
	 */
	private static FileUtil singleInstance;
	private AssetManager assetManager;
	private final static String ASSET_IMG = "img/";
	private final static String cacheDir = "/mnt/sdcard/cyberia/recom/.img";
	
	public static FileUtil getInstance(){
		if(singleInstance == null){
			singleInstance = new FileUtil();
		}
		return singleInstance;
	}
	
	private FileUtil(){
		if(isSdcardEnable()){
			//创建缓存文件夹
			File cacheFolder = new File(cacheDir);
			if(!cacheFolder.exists()){
				cacheFolder.mkdirs();
			}
		}
	}
	
	public boolean isSdcardEnable(){
		String state = Environment.getExternalStorageState();  
        if(state.equals(Environment.MEDIA_MOUNTED)){  
            return true;
        }
        return false;
	}
	
	public void setAssetManager(Context context){
		assetManager = context.getAssets();
	}
	
	/**
	 * 保存图片
	 * @param bm
	 * @param filePath
	 * @throws IOException
	 */
	public String saveImage(Bitmap bm, String filePath) throws IOException{
		// filePath is relative to the cache directory; an existing file of that name is
		// overwritten, and the stream is closed even if writing fails.
		File file = new File(cacheDir, filePath);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * Same as the other saveImage, but with a caller-chosen JPEG quality, which Bitmap.compress
	 * takes in the range 0 to 100.
	 */
	public String saveImage(Bitmap bm, String filePath, int saveQuality) throws IOException{
		File file = new File(cacheDir, filePath);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, saveQuality, bos);
			bos.flush();
		} finally {
			bos.close();
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * 优先从asset里面获取图片，获取不到再从缓存文件里面获取
	 * @param filePath
	 */
	public Bitmap loadImg(String filePath){
		//asset
		InputStream assetIS = null;
		Bitmap bitmap = null;
		try {
			// A missing asset throws IOException, which is ignored so the lookup falls through to
			// the cache directory with bitmap still null.
			assetIS = assetManager.open(ASSET_IMG + filePath);
			bitmap = BitmapFactory.decodeStream(assetIS);
		} catch (IOException e) {
		}finally{
			if(assetIS != null){
				try {
					assetIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//seconday sdcard
		if(bitmap == null && isSdcardEnable() && isCacheImgExist(filePath)){
			bitmap = BitmapFactory.decodeFile(cacheDir +  "/" + filePath);
		}
		return bitmap;
	}
	
	/**
	 * 优先从asset里面获取图片，获取不到再从缓存文件里面获取，若缓存文件也没有则从网络上获取图片
	 * @param filePath
	 */
	public Bitmap loadImg(String filePath, String url){
		//asset
		InputStream assetIS = null;
		Bitmap bitmap = null;
		try {
			assetIS = assetManager.open(ASSET_IMG + filePath);
			bitmap = BitmapFactory.decodeStream(assetIS);
		} catch (IOException e) {
		}finally{
			if(assetIS != null){
				try {
					assetIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//seconday sdcard
		if(bitmap == null && isSdcardEnable()){
			// The file is downloaded only when absent, then decoded whether or not the download
			// succeeded; decodeFile gives null if it is still missing or unreadable.
			String fileName = cacheDir +  "/" + filePath;
			if(!isCacheImgExist(filePath)){
				try {
					ImageUtil.saveHttpBitmap2local(url, fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap = BitmapFactory.decodeFile(fileName);
		}
		return bitmap;
	}
	
	/**
	 * 优先从asset里面获取图片，获取不到再从缓存文件里面获取，若缓存文件也没有则从网络上获取图片
	 * @param filePath 图片名字
	 * @param url 图片链接
	 * @param expectedWidth 期望的图片宽度，将会按照期望的宽度拉伸到相等或更大的宽度以满足实际的展示大小，以节约内存耗用，并非精确到与期望的宽度相等
	 */
	public Bitmap loadImg(String filePath, String url, int expectedWidth){
		//asset
		InputStream assetIS = null;
		Point size = null;
		Bitmap bitmap = null;
		try {
			assetIS = assetManager.open(ASSET_IMG + filePath);
			// Reading only the dimensions consumes the stream, so the asset is opened a second
			// time below for the sampled decode.
			size = ImageUtil.getImageSize(assetIS);
		} catch (IOException e) {
		}finally{
			if(assetIS != null){
				try {
					assetIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// A non-null size means the asset exists, and the cache directory is then not consulted,
		// even if the sampled decode yields null.
		if(size != null){
			int sampleScale = ImageUtil.getBestSampleSize(size.x, expectedWidth);
			assetIS = null;
			try {
				assetIS = assetManager.open(ASSET_IMG + filePath);
				bitmap = ImageUtil.getSampleBitmap(assetIS, sampleScale);
			} catch (IOException e) {
			}finally{
				if(assetIS != null){
					try {
						assetIS.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		//seconday sdcard
		if(size == null && isSdcardEnable()){
			// Same cache-then-download step as the two-argument loader, except the cached file's
			// size is read first so it too is decoded subsampled.
			String fileName = cacheDir +  "/" + filePath;
			if(!isCacheImgExist(filePath)){
				try {
					ImageUtil.saveHttpBitmap2local(url, fileName);
				} catch (IOException e) {
					Log.e("HF", e.getMessage());
					e.printStackTrace();
				}
			}
			
			size = ImageUtil.getImageSize(cacheDir +  "/" + filePath);
			if(size != null){
				int sampleScale = ImageUtil.getBestSampleSize(size.x, expectedWidth);
				bitmap = ImageUtil.getSampleBitmap(fileName, sampleScale);
			}
		}
		return bitmap;
	}
	
	/**
	 * 优先从asset里面获取图片，获取不到再从缓存文件里面获取，若缓存文件也没有则从网络上获取图片
	 * @param filePath
	 * @param url
	 * @param expectedSize 期望的图片大小，将会按照期望的大小拉伸到接近的大小以满足实际的展示大小，以节约内存耗用，并非精确到与期望的大小相等
	 */
	public Bitmap loadImg(String filePath, String url, Point expectedSize){
		//asset
		InputStream assetIS = null;
		Bitmap bitmap = null;
		Point size = null;
		try {
			assetIS = assetManager.open(ASSET_IMG + filePath);
			size = ImageUtil.getImageSize(assetIS);
		} catch (IOException e) {
		}finally{
			if(assetIS != null){
				try {
					assetIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(size != null){
			// The scale uses both dimensions of the source and of expectedSize, where the int
			// overload uses width alone.
			int sampleScale = ImageUtil.getBestSampleSize(size, expectedSize);
			assetIS = null;
			try {
				assetIS = assetManager.open(ASSET_IMG + filePath);
				bitmap = ImageUtil.getSampleBitmap(assetIS, sampleScale);
			} catch (IOException e) {
			}finally{
				if(assetIS != null){
					try {
						assetIS.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		//seconday sdcard
		if(size == null && isSdcardEnable()){
			String fileName = cacheDir +  "/" + filePath;
			if(!isCacheImgExist(filePath)){
				// An empty URL skips the download; ImageParser passes a null URL for non-http
				// paths, so those are only read from the cache directory.
				if(!TextUtils.isEmpty(url)){
					try {
						ImageUtil.saveHttpBitmap2local(url, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			size = ImageUtil.getImageSize(cacheDir +  "/" + filePath);
			if(size != null){
				int sampleScale = ImageUtil.getBestSampleSize(size, expectedSize);
				bitmap = ImageUtil.getSampleBitmap(fileName, sampleScale);
			}
		}
		return bitmap;
	}
	
	/**
	 * Gives true whenever the asset opens; the stream is opened only to test this and is closed at
	 * once.
	 */
	public boolean isAssetImgExist(String assetImgName){
		InputStream is = null;
		boolean isExist = true;
		try {
			is = assetManager.open(ASSET_IMG + assetImgName);
		} catch (IOException e) {
			isExist = false;
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return isExist;
	}
	
	/**
	 * Checks only the cache directory, taking fileName relative to it.
	 */
	public boolean isCacheImgExist(String fileName){
		File f = new File(cacheDir, fileName);
		return f != null && f.exists();
	}
}
