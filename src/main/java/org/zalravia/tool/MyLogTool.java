/*
 * Redirects the app's logging into a file on external storage. initAllLogCat creates the log
 * directory, deletes the file once it reaches MEMORY_LOG_FILE_MAX_SIZE, then runs ps. A
 * StreamConsumer thread parses each ps line with getProcessInfo and kills every process named
 * logcat. When the listing ends, it starts a fresh logcat writing to the file. The same directory
 * path is built in three methods, so all must change together.
 */
package org.zalravia.tool;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.zalravia.conf.CommonConst;

public class MyLogTool {
	
	private static final String logFileName = CommonConst.logFileName;
	private static final int MEMORY_LOG_FILE_MAX_SIZE = 1048576; // 1024 * 1024

    private static void createLogDir() {
    	final String LOG_PATH_SDCARD_DIR =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "Alarm_lzkj" + File.separator + "log";
    	
    	File dir = new File(LOG_PATH_SDCARD_DIR);
    	// mkdirs is tried at most twice.
    	if (!dir.isDirectory()) {
			boolean isOk = dir.mkdirs();
			//如果第一次创建失败则再尝试一次创建
			if (!isOk) {
				dir.mkdirs();
			}
		}
    }
    
    // 运行这个命令后, 保存到指定文件
    private static void runCatLogToMyDir() {
    	final String LOG_PATH_SDCARD_DIR =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "Alarm_lzkj" + File.separator + "log";
        List<String> commandList = new ArrayList<String>();

        // -f sends output to the file, -v time adds timestamps, and -s silences unnamed tags. The
        // file therefore gets lzkjApp at every level plus errors from any tag.
        commandList.add("logcat");
        commandList.add("-f");
        commandList.add(LOG_PATH_SDCARD_DIR + File.separator + logFileName);
        commandList.add("-v");
        commandList.add("time");

        // 如果过滤tag
        commandList.add("-s");
        commandList.add("lzkjApp:V");
        commandList.add("*:E");

        try {
            // exec returns without waiting, so logcat keeps running in the background; only a
            // failure to start it is logged.
            Runtime.getRuntime().exec(
                    commandList.toArray(new String[commandList.size()]));
        } catch (IOException e) {
            Log.e("lzkjApp", "CollectorThread == >" + e.getMessage(), e);
        }
    }
    
    /**
     * Order matters: the directory and size check come first. The ps scan then kills running
     * logcat processes, and only after the scan does a new logcat start. ps is destroyed only after
     * both ps and the consumer thread have finished.
     */
    public static void initAllLogCat() {
    	createLogDir();
    	checkAndClearLog();
        Process proc = null;
        try {
            // If exec throws, proc stays null and destroy in finally throws too, which the inner
            // catch logs.
            proc = Runtime.getRuntime().exec("ps");
            StreamConsumer outputConsumer = new StreamConsumer(proc.getInputStream());
            outputConsumer.start();
            proc.waitFor();
            outputConsumer.join();
        } catch (Exception e) {
        	Log.e("lzkjApp", "getAllProcess failed", e);
        } finally {
        	try{
        		proc.destroy();
        	}catch (Exception e) {
        		Log.e("lzkjApp", "getAllProcess failed", e);
    		}
        }
    }
    
    /**
     * 获取文件大小，大于等于1M则删除文件
     */
    public static void checkAndClearLog() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Alarm_lzkj" + File.separator + "log" + File.separator + logFileName;
		File file = new File(path);
		if (file.exists()) {
			// A file of exactly 1048576 bytes is deleted too; smaller files are left as they are.
			if (file.length() >= MEMORY_LOG_FILE_MAX_SIZE) {
				file.delete();
			}
		}
	}

    public static class ProcessInfo {
        public String user;
        public String pid;
        public String ppid;
        public String name;

        public String toString() {
            String str = "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
            return str;
        }
    }

    /**
     * Splits on single spaces and drops the empty tokens that runs of spaces produce. Only a line
     * with exactly nine fields becomes a ProcessInfo, with fields 0, 1, 2 and 8 as user, pid, ppid
     * and name; any other line gives null.
     */
    private static ProcessInfo getProcessInfo(String processInfo) {
        String[] proStr = processInfo.split(" ");
        List<String> orgInfo = new ArrayList<String>();
        for (String str : proStr) {
            if ("".equals(str)) {
                continue;
            } else {
                orgInfo.add(str);
            }
        }

        ProcessInfo info = null;
        if (orgInfo.size() == 9) {
            info = new ProcessInfo();
            info.user = orgInfo.get(0);
            info.pid = orgInfo.get(1);
            info.ppid = orgInfo.get(2);
            info.name = orgInfo.get(8);
        }
        return info;
    }

    public static class StreamConsumer extends Thread {

        InputStream is;
        List<String> list;

        StreamConsumer(InputStream is) {
            this.is = is;
        }

        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                // readLine returns null once ps closes its output, so every kill happens before
                // the replacement starts. The name match ignores case.
                while ((line = br.readLine()) != null) {
                    ProcessInfo pInfo = getProcessInfo(line);
                    if (pInfo != null) {
                        if (pInfo.name.toLowerCase().equals("logcat")) {
                            android.os.Process.killProcess(Integer
                                    .parseInt(pInfo.pid));
                        }
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // Also reached after an IOException, so a new logcat starts whether or not the scan
            // completed.
            runCatLogToMyDir();
        }
    }

}
