/*
 * Loads a native library, first from the app's normal library path and, failing that, from a copy
 * extracted out of the APK into the app's files directory. The copy is named by library and
 * version, picked for the device CPU, and kept only if its Adler-32 checksum matches one of the
 * values in mCheckSums. Extraction first deletes every file whose name contains the library name,
 * and a file that fails to load or to validate is deleted too. Every method needs mContext, which
 * init sets or loadSo takes from IMChannel.
 */
package com.alibaba.mobileim.channel.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SOManager {
    private static final String TAG = "INIT_SO";
    private static final String X86 = "x86";
    private static final String ARM64_V8A = "arm64-v8a";
    private static final String X86_64 = "x86_64";
    private static final String ARMEABI = "armeabi";
    final static String LOGTAG = TAG;
    /**
     * Shared by all static methods; a null value makes loadSo return false without trying.
     */
    static Context mContext = null;


    public static void init(Context c) {
        mContext = c;
    }

    /**
     * Load SO
     */
    public static boolean loadSo(String libName,int version) {

        if(mContext==null&&IMChannel.getApplication()!=null){
            mContext=IMChannel.getApplication();
        }
        if (mContext == null) {
            return false;
        }
        boolean result = false;

        if (loadLibSo(libName)) {
            result = true;
        } else if (loadFileSo(libName,version)) {
            result = true;
        }

        return result;

    }

    /**
     * 从lib目录中加载So
     */
    private static boolean loadLibSo(String libName) {
        boolean success;
        try {
            System.loadLibrary(libName);
            success = true;
            String msg =
                    new StringBuilder()
                            .append("init libray sucess:").append(libName)
                            .toString();
        } catch (Throwable e) {
            success = false;
            String msg = "init library failed(Error):" + e.getMessage();
        }

        return success;
    }

    /**
     * 从外部目录中加载So
     */
    private static boolean loadFileSo(String libName,int version) {

        boolean result = false;
        String msg ="loadFileSo:" +  libName;
        String file = getFileSoPath(libName,version);
        File soFile = new File(file);
        if (!soFile.exists()) {
            String msg1 = "--- " +  file  + " is not exist.";
            if (!unzipFileSo(libName,version)) {
                return result;
            }
        }

        try {
            System.load(getFileSoPath(libName,version));
            result = true;
        } catch (Throwable e) {
            mContext.deleteFile(soFile.getName());
            String msg1 = "loadFileSo " + libName + ",e=" + e.getMessage()
                    + " name:" + soFile.getName();
        }
        return result;
    }

    /**
     * 从apk的lib目录中，拷贝So到文件系统
     */
    static boolean unzipFileSo(String libName,int version) {
        cleanHistorySoFiles(libName);
        boolean result = false;
        /* 从zip包中解压出相应的so文件 */
        String cpuType = getCpuType();
        TextUtils.isEmpty(cpuType);
        // E.g. libName "foo" on an arm64 device gives "lib/arm64-v8a/libfoo.so".
        String sourcePath = "lib/" + cpuType + "/lib" + libName +
                ".so";
        String msg = "--- sourcePath:" +  sourcePath;


        try {
            ApplicationInfo aInfo = mContext.getApplicationInfo();

            String zipPath = aInfo.sourceDir;

            ZipFile zf = new ZipFile(zipPath);
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                if (entry.getName().startsWith(sourcePath)) {
                    InputStream in = null;
                    FileOutputStream os = null;
                    FileChannel channel = null;
                    int totalLen = 0;
                    try {
                        in = zf.getInputStream(entry);
                        // The name must match the one getFileSoPath returns, or the later
                        // existence check, load and checksum would miss this file.
                        os = mContext.openFileOutput("lib" + libName+"bk"+version + ".so",
                                Context.MODE_PRIVATE);
                        channel = os.getChannel();
                        byte[] buffers = new byte[1024];
                        int realLength;
                        while ((realLength = in.read(buffers)) > 0) {
                            channel.write(ByteBuffer.wrap(buffers, 0,
                                    realLength));
                            totalLen += realLength;
                        }
                        String msg2 = "so filesize:" + totalLen;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                            }
                        }
                        if (channel != null) {
                            try {
                                channel.close();
                            } catch (Exception e) {
                            }
                        }
                        if (os != null) {
                            try {
                                os.close();
                            } catch (Exception e) {
                            }
                        }
                        if (zf != null) {
                            zf.close();
                            zf = null;
                        }

                    }
                    if (totalLen > 0) {
                        return checkTargetFile(libName,version);
                    }
                }
            }
            if (zf != null) {
                zf.close();
            }


        } catch (Throwable exp) {
            String msg1 = "unzip fail:" + libName + ",e=" + exp.getMessage();
        }

        return result;
    }

    /**
     * 清理文件目录，删除历史的so
     */
    private static void cleanHistorySoFiles(String libName) {
        File dir = mContext.getFilesDir();
        File[] files = dir.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                String name = f.getName();
                if (name.contains(libName)) {
                    mContext.deleteFile(f.getName());
                }
            }

        }
    }

    /**
     * 获取系统的CPU型号（arm64-v8a、x86_64、armeabi、x86）
     */
    private static String getCpuType() {
        String cpuType = "";
        /*
         * Build.CPU_ABI；返回首选的CPU型号，即Build.CPU_ABI2返回的是次选的CPU型号
         */
        if (Build.CPU_ABI.equals(ARM64_V8A)
                || Build.CPU_ABI2.equals(ARM64_V8A)) {
            cpuType = ARM64_V8A;
        } else if (Build.CPU_ABI.equals(X86_64)
                || Build.CPU_ABI2.equals(X86_64)) {
            cpuType = X86_64;
        } else if (Build.CPU_ABI.contains(ARMEABI)
                || Build.CPU_ABI2.contains(ARMEABI)) {
            cpuType = ARMEABI;
        } else if (Build.CPU_ABI.equals(X86) || Build.CPU_ABI2.equals(X86)) {
            cpuType = X86;
        }
        return cpuType;
    }

    /**
     * The hard-coded /data/data path is used only when getFilesDir returns null.
     */
    static String getFileSoPath(String libname,int version) {
        String dir = "/data/data/" + mContext.getPackageName() + "/files";
        File f = mContext.getFilesDir();
        if (f != null) {
            dir = f.getPath();
        }
        return dir + "/lib" + libname +"bk"+version+ ".so";
    }


    //so验证
    private static boolean checkTargetFile(String libname,int version) {
        boolean result = false;
        String file = getFileSoPath(libname,version);
        File soFile = new File(file);
        if (soFile.exists()) {
            try {
                if (_validateAdler32(new FileInputStream(file))) {
                    result = true;
                    return result;
                }
            } catch (Throwable e) {
                String msg = "checkTargetFile e=" + e.getMessage();
            }
            mContext.deleteFile(soFile.getName());
        }

        return result;
    }

    /**
     * Reads available() bytes in one read and closes the stream; an empty file gives false.
     */
    private static boolean _validateAdler32(FileInputStream fis) {
        boolean result = false;
        if (fis != null) {
            try {
                if (fis.available() > 0) {
                    byte[] data = new byte[fis.available()];
                    fis.read(data);

                    return _validateAdler32(data);
                }
            } catch (IOException e) {
                String msg = "_validateAdler32(FileInputStream) e="
                        + e.getMessage();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        String msg = "_validateAdler32(FileInputStream) e="
                                + e.getMessage();
                    }
                }
            }

        }
        return result;
    }

    /**
     * Adler-32 values accepted for an extracted library; a file passes if its checksum equals any
     * one of them.
     */
    public static final long[] mCheckSums = new long[] { 3690310023L,
            4141074871L, 574551041L, 3546229339L, 845917578L };

    private static boolean _validateAdler32(byte[] data) {
        if (data != null) {
            Adler32 adler32 = new Adler32();
            adler32.reset();
            adler32.update(data);
            long value = adler32.getValue();
            for (int i = 0; i < mCheckSums.length; i++) {
                if (mCheckSums[i] == value) {
                    return true;
                }
            }
        }

        return false;
    }
}
