package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.NetworkType;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Map;

import app.segment.CommonUtil;

public class KonyAPMCrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Data types used to represent the collected crash data
	 */
	public static final class CrashReport implements Serializable {
		/**
		 * Numbers stay -1 and strings null when not collected. With no explicit serialVersionUID,
		 * changing these fields leaves stored reports unreadable, and loadPendingCrashReport then
		 * returns null.
		 */
		String exceptionClass = null;
		String exceptionMessage = null;
		
		String detail = null;
		String cause = null;
		int errorCode = -1;
		int processId = -1;
		
		String stackTrace = null;
		
		// thread stack trace dump of all threads.
		String threadDump = null;
		
		String formId = null;
		String sessionId = null;
		
		// RAM used in MB read by Runtime
		double ramUsed = -1;
		// Disk free space in MB
		double diskFree = -1;
		// Disk total space in MB
		double diskTotal = -1;
		
		/*
		 * avg CPU usage over a period of 0.2 sec.
		 */
		double cpuUsage = -1;
		
		double batteryLevel = -1;
		String networkType = null;
	}

	/**
	 * Utility function to get formatted stack trace for an array of java
	 * {@link StackTraceElement}.
	 */
	private static String formatThreadStack(
			final Thread t, 
			final StackTraceElement[] stackTrace) {
		final StringBuffer sb = new StringBuffer();
		// add thread information
		sb.append("Thread : " + t.getName() + 
				"(ID = " + t.getId() + 
				", state = " + t.getState().name() + ")\n");
		
		StackTraceElement[] stackTraceElements = stackTrace;

    	// A null stackTrace falls back to the thread's current stack.
    	if (stackTraceElements == null) {
    		stackTraceElements = t.getStackTrace();
    	}
    	
    	// thread stack trace
    	for (StackTraceElement i : stackTraceElements) {
			sb.append(i.toString() + "\n");
		}
		
		return sb.toString();
	}

	private static void saveCrashReport(final CrashReport r) {

		/*
		 * get runtime information
		 */
		r.ramUsed = (double) (Long.valueOf(
				Runtime.getRuntime().totalMemory() -
				Runtime.getRuntime().freeMemory())) / (1024 * 1024);

		// get battery status
		double chargeLevel = -1;
		Context context = KonyMain.getAppContext();
		// read the battery status; there is no battery intent when the device has sent none
		Intent intent = context != null ? context.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED)) : null;
		if (intent != null) {
			int level = intent.getIntExtra(
					BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(
					BatteryManager.EXTRA_SCALE, 100);

			// Example: level 45, scale 100 gives 45.0. Missing extras default to 0 and 100;
			// without a context or battery intent the value stays -1.
			chargeLevel = level * 100.0 / scale;
		}
		r.batteryLevel = chargeLevel;

		// Type 1 is checked first, so when both types are connected the result is "wifi".
		r.networkType = NetworkType.isConnected(1) 
				? "wifi" 
				: (NetworkType.isConnected(0) ? "mobilenetwork" : "none");

		// read disk memory
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		// The long getters exist only from API 18, so older devices use the int versions.
		Long totBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockCountLong()
				: stat.getBlockCount();
		Long totBlocSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong()
				: stat.getBlockSize();
		// Blocks and block size are each divided by 1024 to give MB. Example: 1,000,000 blocks of
		// 4096 bytes give 976.5625 × 4 = 3906.25 MB.
		r.diskTotal = ((totBlocks.doubleValue() / 1024) * (totBlocSize.doubleValue() / 1024));

		File path1 = Environment.getDataDirectory();
		StatFs stat1 = new StatFs(path1.getAbsolutePath());
		Long blocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat1.getAvailableBlocksLong()
				: stat1.getAvailableBlocks();
		Long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat1.getBlockSizeLong()
				: stat1.getBlockSize();
		// Same conversion, but over the available blocks only.
		r.diskFree = ((blocks.doubleValue() / 1024) * (blockSize.doubleValue() / 1024));

		// read CPU usage
		r.cpuUsage = getCpuUsage();

		// print the info in console.
		final StringBuffer sb = new StringBuffer();
		sb.append("*******System Resources used during Crash******** \n")
				.append("ramused ::" + r.ramUsed + "\n")
				.append("chargelevel ::" + r.batteryLevel + "\n")
				.append("networktype ::" + r.networkType + "\n")
				.append("diskmemtot ::" + r.diskTotal + "\n")
				.append("diskmemfree ::" + r.diskFree + "\n")
				.append("cpuUtilized ::" + r.cpuUsage + "\n")
				.append("*************************************************");
		KonyApplication.getLogger().log(0,KonyAPMCrashReporter.class.getSimpleName(), sb.toString());		
		
		// persist the crash report
		try {			
			// MODE_PRIVATE overwrites the file, so only the latest crash is kept. Failures are
			// logged and swallowed so the handler chain still runs.
			FileOutputStream fos = KonyMain.getAppContext().openFileOutput(
					"crashreport",
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(r);
			
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			KonyApplication.getLogger().log(2,KonyAPMCrashReporter.class.getSimpleName(), Log.getStackTraceString(e));
		}
	}

	private static Thread.UncaughtExceptionHandler previousHandler;
	private static boolean registered = false;
	
	/**
	 * Application session identifier
	 */
	private static Object sessionIdentifier;
	
	public static void setSessionIdentifier(Object identifier) {
		sessionIdentifier = identifier;
	}

	/**
     * Installs this class as the default uncaught exception handler.
     */
    public static void register() {
		// Calling this twice has no extra effect. The earlier default handler is saved first so
		// each crash can be passed on to it.
		if (registered) {
			return;
		}

		// save the previous uncaught exception handler.
		// this is needed to chain this handler after saving information.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();

		// register ourself as uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter());
		
		/* 
		 * register native signal handler.
		 */
		KonyJSVM.registerSignalHandler();
		
    	registered = true;
    }
    
    /**
     * Samples total CPU ticks (fields 1–7 of the first /proc/stat line) and process utime plus
     * stime (tokens 13 and 14) 200 ms apart. Example: process +5 ticks, total +50 gives 10.0. Any
     * read or parse error returns -1.
     */
    private static double readProcessCpuUsage(final int pid) {
    	double usage = -1;
    	RandomAccessFile reader = null;

    	try {
            reader = new RandomAccessFile("/proc/stat", "r");
            
            String load = reader.readLine();
    
            String[] toks = load.split("[ ]+");
    
            long ucust1 = Long.parseLong(toks[1]) +
            		Long.parseLong(toks[2]) +
    				Long.parseLong(toks[3]) +
    				Long.parseLong(toks[4]) +
    				Long.parseLong(toks[5]) +
    				Long.parseLong(toks[6]) +
    				Long.parseLong(toks[7]);
              
           	reader.close();

            reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            load = reader.readLine();
            reader.close();
    
            toks = load.split("[ ]+");    
    
            long uapp1 = Long.parseLong(toks[13]) +  // utime 
    					Long.parseLong(toks[14]);  	   // stime
    
            try {
                Thread.sleep(200);
            }
            catch (final Exception e) {            	
            	// do nothing
            }
    
            reader = new RandomAccessFile("/proc/stat", "r");
            load = reader.readLine();
    
            toks = load.split("[ ]+");
    
            // Same fields 1–7 as the first sample, summed in a different order.
            long ucust2 = Long.parseLong(toks[1]) +
                      	  Long.parseLong(toks[3]) +
                      	  Long.parseLong(toks[5]) +
                      	  Long.parseLong(toks[4]) +
                      	  Long.parseLong(toks[6]) +
                      	  Long.parseLong(toks[7]) +
                      	  Long.parseLong(toks[2]);
          
           	reader.close();
            reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            load = reader.readLine();
            reader.close();
    
            toks = load.split("[ ]+");
    
            long uapp2 = Long.parseLong(toks[13]) + 
            		Long.parseLong(toks[14]);

    		usage = (double) ((uapp2 - uapp1)* 100L) / (ucust2 - ucust1);
        } 
        catch (final Exception ex) {        
        	CommonUtil.closeQuietly(reader);
    		KonyApplication.getLogger().log(2,KonyAPMCrashReporter.class.getSimpleName(), Log.getStackTraceString(ex));
        }
        
        return usage;
    }
    
    /**
     * This method will be called by C/C++ code after collecting native crash
     * related information.
     */
    public static void reportNativeCrash(final String signal) {
    	if (!registered) {
    		return;
    	}
    	
    	// print in console
    	KonyApplication.getLogger().log(0,
    		KonyAPMCrashReporter.class.getSimpleName(), 
		"************ Native Crash. Signal = " + signal);
    	
    	final StringBuffer threadDump = new StringBuffer();
    	
    	// signal name
    	final String signalName = "Native Crash. Singal = " + signal;
    	threadDump.append(signalName + "\n\n");
    	
    	Thread t = Thread.currentThread();
    	final String crashThreadStack = formatThreadStack(t, t.getStackTrace());
    	threadDump.append(crashThreadStack + "\n");

    	// add trace of all other threads as well.
    	// but don't add the crashed thread more than once.
    	for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
    		// The crashed thread was already written above, so it is skipped here.
    		if (t != entry.getKey()) {
    			threadDump.append(formatThreadStack(entry.getKey(), entry.getValue()));
    			threadDump.append("\n");
    		}
    	}

    	StringBuffer sb = new StringBuffer();
		sb.append("************ Native Crash Report ********************** \n")
				.append(threadDump.toString() + "\n")
				.append("******************************************************* ");
		KonyApplication.getLogger().log(0,KonyAPMCrashReporter.class.getSimpleName(), sb.toString());
    	
    	// create crash report object
    	CrashReport crashReport = new CrashReport();
    	
    	crashReport.exceptionClass = signalName;
    	crashReport.threadDump = threadDump.toString();
    	// use signal name as exception message
    	crashReport.exceptionMessage = signalName;
    	crashReport.stackTrace = crashThreadStack;
    	crashReport.sessionId = sessionIdentifier != null ? sessionIdentifier.toString() : null;

    	if (KonyMain.getActivityContext() != null) {
    		crashReport.formId = KonyMain.getActivityContext().getCurrentFormId();
    	}
    	// save the crash report
    	saveCrashReport(crashReport);
    }
    
    /**
     * Runs top once with a 0.2 s delay and parses the third column of the first line matching pid.
     * Example: a third token "12%" gives 12.0. Any failure, including no matching line, falls back
     * to /proc sampling.
     */
    private static double getCpuUsage() {
    	double ret = 0;

    	int pid = android.os.Process.myPid();
    	Process p = null;
    	BufferedReader br = null;

    	try {    		
    		// read CPU usage by running top utility
    		// Max. 0.2 sec. top utility is run and usage is collected.

    		final String top = "top -d 0.2 -n 1 | grep \"" + pid + "\" ";
    		String[] cmd = {"sh", "-c", top};
    		p = Runtime.getRuntime().exec(cmd);

    		InputStream in = p.getInputStream();
    		InputStreamReader isr = new InputStreamReader(in);
    		br = new BufferedReader(isr);

    		ret = Double.parseDouble(br.readLine().trim().split("[ ]+")[2].replace("%", ""));
    		
    	} catch (Exception e) {
    		// if top fails, read from process stats
    		ret = readProcessCpuUsage(pid);
    	} finally {
    		CommonUtil.closeQuietly(br);
    		if (p != null) {
    			p.destroy();
    		}
    	}

    	return ret;
    }
     
    /**
     * Reads the crash report persisted earlier, or returns null if there is none.
     */
    public static CrashReport loadPendingCrashReport() {
    	// Any error other than a missing file also returns null. The file is left in place;
    	// deletePendingCrashReport removes it.
    	FileInputStream fis = null;
    	try {
    		fis = KonyMain.getAppContext().openFileInput("crashreport");
    		ObjectInputStream ois = new ObjectInputStream(fis);
    		CrashReport rep = (CrashReport)ois.readObject();
    		return rep;
    	}
    	catch (FileNotFoundException fe) {
    		KonyApplication.getLogger().log(0,KonyAPMCrashReporter.class.getSimpleName(), "******* No Pending Crash Report *********");
    	}
    	catch (Exception ex) {
    		// do nothing
    	}
    	finally {
    		CommonUtil.closeQuietly(fis);
    	}
 
    	return null;
    }
    
    public static void deletePendingCrashReport() {
    	try {
    		File f = new File(KonyMain.getAppContext().getFilesDir(), "crashreport");
    		if (f.exists()) {
    			f.delete();
    		}
    	}
    	catch (Exception ex) {
    		// do nothing
    	}
    }
    
    /**
     * Restores the previous uncaught exception handler.
     */
    public static void unregister() {
    	// With no previous handler this one stays the default, but registered becomes false, so a
    	// later register installs a new instance.
    	if (!registered) {
    		return;
    	}
    	
    	// un-register ourself
    	if (previousHandler != null) {
    		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    	}
    	
    	registered = false;
    }

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		final StringBuffer threadDump = new StringBuffer();
		// Example: java.lang.IllegalStateException. For a nested class, the simple name drops the
		// outer class.
		final String expName = e.getClass().getPackage().getName() + "." + 
				e.getClass().getSimpleName();
		final String exceptionCause = expName + ": " + e.getMessage();
		threadDump.append(exceptionCause +  "\n");
		
		// collect stack trace
		final String crashThreadStack = formatThreadStack(t, e.getStackTrace());
		threadDump.append(crashThreadStack + "\n");

    	// add trace of all other threads as well.
    	// but don't add the crashed thread more than once.
    	for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
    		if (t != entry.getKey()) {
    			threadDump.append(formatThreadStack(entry.getKey(), entry.getValue()));
    			threadDump.append("\n");
    		}
    	}
    				
		StringBuffer sb = new StringBuffer();
		// Logs the character count times two, the size in bytes of UTF-16 text. Example: 5,000
		// chars logs 10000.
		sb.append("********** Crash report size = " + (threadDump.length() * 2));
		KonyApplication.getLogger().log(0,KonyAPMCrashReporter.class.getSimpleName(), sb.toString());

		// create crash report object
		CrashReport rep = new CrashReport();
		rep.exceptionClass = expName;
		rep.exceptionMessage = exceptionCause;
		rep.stackTrace = crashThreadStack;
		
		rep.sessionId = sessionIdentifier != null ? sessionIdentifier.toString() : null;
		
		// add thread dump
		rep.threadDump = threadDump.toString();

		if(KonyMain.getActivityContext() != null){
    		rep.formId = KonyMain.getActivityContext().getCurrentFormId();
    	}
		
		// save crash information
		saveCrashReport(rep);

		// chain with previous crash handler
		if (previousHandler != null && !(previousHandler instanceof KonyAPMCrashReporter)) {
			previousHandler.uncaughtException(t, e);
		}
	}
}
