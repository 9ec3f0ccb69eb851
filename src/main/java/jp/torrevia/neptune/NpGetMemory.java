/*
 * Reports memory figures in kilobytes, for this process's Java heap through Runtime and for the
 * device through ActivityManager.MemoryInfo. Each call takes a fresh reading and divides bytes by
 * 1024 with integer division, so 1023 bytes report as 0.
 */
package jp.torrevia.neptune;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class NpGetMemory {

	/**
	 * 現在Dalvik Heepに割り当てられているメモリ(kb)
	 * @return
	 */
	public static long getHeepTotalMemory( )
	{
		return Runtime.getRuntime().totalMemory()/1024;
	}

	/**
	 * 現在Dalvik Heepで使用できるメモリ(kb)
	 * @return
	 */
    public static long getHeepFreeMemory()
    {
		return Runtime.getRuntime().freeMemory()/1024;
	}


	/**
	 * 現在Dalvik Heepで使用しているメモリ(kb)
	 * @return
	 */
	public static long getHeepUsedMemory( )
	{
		Runtime info = Runtime.getRuntime();

		// Used is the allocated heap minus its free part, so a total of 8192 KB with 2048 KB free
		// gives 6144 KB; maxMemory is the limit the heap may grow to.
		long used = info.totalMemory() - info.freeMemory() ;
		return used/1024;
	}

	/**
	 * Dalvik Heepの最大(kb)
	 * @return
	 */
	public static long getDalvikHeepMaxMemory()
	{
		return Runtime.getRuntime().maxMemory()/1024;
	}








	// システムの空きメモリ(kb)
	public static long getSystemAvailMem(Activity activity) {
		// Each system query fills its own MemoryInfo, so the two methods read separate snapshots.
		ActivityManager activityManager = (ActivityManager)activity.getSystemService( Context.ACTIVITY_SERVICE );
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo( memInfo );
		return memInfo.availMem/1024;
	}

	// システムが低メモリと判断する閾値(kb)
	public static long getSystemThreshold(Activity activity) {
		ActivityManager activityManager = (ActivityManager)activity.getSystemService( Context.ACTIVITY_SERVICE );
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo( memInfo );
		return memInfo.threshold/1024;
	}
}
