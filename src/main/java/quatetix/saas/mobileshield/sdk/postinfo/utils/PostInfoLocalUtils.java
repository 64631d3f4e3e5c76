/*
 * Static helpers for looking up the package name and for deleting locally stored serialized data
 * under the external storage directory. deleteSerializeData builds the target path from the
 * storage root and the package name, then removes it through delFolder, which empties the folder
 * with delAllFile and then deletes the folder itself.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class PostInfoLocalUtils {

	/**
	 * 判断参数是否空或空字符串
	 */
	public static boolean parameterIsEmptyOrNull(String str) {
		return str == null || str.isEmpty();
	}
	/**
	 * 获取packagename
	 */
	public static String getPackageName(Context context){
		// Returned when the context or its package name is null or the package lookup fails.
		String name = "NoPackageName";
		if(context==null||context.getPackageName()==null){
			return name;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo=null;
		}
		if (packageInfo != null) {
			name = packageInfo.packageName;
		}
		return name;
	}
	/**
	 * 删除离线序列化数据
	 */
	public static synchronized void deleteSerializeData(Context context,String begin,String id,int index) {
		String sdPath=getSDPath();
		// Returns without deleting anything when external storage is not mounted.
		if(sdPath==null) return;
		String ServicePath = sdPath+File.separator+"Android"+File.separator+"Data"+File.separator+
				"Data"+File.separator+getPackageName(context);
		delFolder(ServicePath+File.separator+begin+File.separator+id+index);
	}
	private static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//删除文件夹下文件及文件夹
	private static boolean delAllFile(String path) {
		boolean result = false;
		File file = new File(path);
		if (!file.exists()) {
			return result;
		}
		if (!file.isDirectory()) {
			return result;
		}
		String[] tempList = file.list();
		File temp = null;
		for (String s : tempList) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + s);
			} else {
				temp = new File(path + File.separator + s);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Each subdirectory is emptied recursively and then removed by delFolder, which
				// empties it once more before deleting it and finds nothing left.
				delAllFile(path+"/"+ s);
				delFolder(path+"/"+ s);
				result = true;
			}
		}
		return result;
	}
	/**
	 * 获取SD卡的路径
	 */
	private static String getSDPath(){
		File sdDir = null;
		boolean sdCardExist = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (sdCardExist) {

			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir==null?null:sdDir.getAbsolutePath();
	}
}
