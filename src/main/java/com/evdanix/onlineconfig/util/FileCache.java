/*
 * A disk cache of strings bounded by total bytes and file count. Each key maps to one file in a
 * single directory, named after the key's hashCode. FileStore keeps a file-to-timestamp map with
 * running totals and deletes the file with the oldest timestamp whenever a write would exceed a
 * limit. Instances are shared per absolute directory path and process id through a static map. put
 * untracks the file, writes it and tracks it again. remove untracks and deletes. getString reads
 * the file directly and leaves its timestamp unchanged, so eviction follows the last write, not
 * the last read.
 */
package com.evdanix.onlineconfig.util;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@NBSInstrumented
public class FileCache {

    /**
     * Keys are the absolute directory path followed by "_" and the process id.
     */
    private static Map<String,FileCache> instances=new HashMap<String,FileCache>();
    private FileStore store;

    static public FileCache open(Context context, String path){
        // Defaults are a subdirectory of getCacheDir, a 50,000,000-byte limit and effectively no
        // count limit.
        return open(new File(context.getCacheDir(),path),50000000L,Integer.MAX_VALUE);
    }

    static public FileCache open(File directory, long maxSize, int maxFileCount){
        FileCache instance=instances.get(directory.getAbsoluteFile()+processKey());
        if(instance==null){
            instance=new FileCache(directory,maxSize,maxFileCount);
            instances.put(directory.getAbsolutePath()+processKey(),instance);
        }
        return instance;
    }

    private static String processKey(){
        return "_"+android.os.Process.myPid();
    }

    private FileCache(File directory, long maxSize, int maxFileCount){
        // If the directory cannot be created, construction fails with a RuntimeException.
        if(!directory.exists()&&!directory.mkdirs()){
            throw new RuntimeException("can't make dirs in "+directory.getAbsolutePath());
        }
        this.store=new FileStore(directory,maxSize,maxFileCount);
    }

    public void put(String key,String value){
        File file = store.fileFor(key);
        // Untracking before the write takes the old file's size out of the totals before the file
        // is overwritten.
        this.store.untrack(file);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file),1024);
            writer.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(writer!=null){
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Tracking sits in finally, so the file is counted even when the write failed partway.
            this.store.track(file);
        }
    }

    /** The value kept under the key; null when there is none. */
    public String getString(String key) {
        File file = store.fileFor(key);
        if (!file.exists()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(file))) {
            char[] buffer = new char[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = reader.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        File file = store.fileFor(key);
        this.store.untrack(file);
        if (file.exists()) {
            file.delete();
        }
    }

    public void clear() {
        this.store.clear();
    }

    public class FileStore {
        /**
         * The map is synchronized because the scan thread and callers write to it concurrently.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        protected File directory;
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;

        /**
         * @param directory the directory
         * @param maxSize   the max sum size of all files in this FileStore
         * @param maxCount  the max file count in this FileStore
         */
        private FileStore(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.totalSize = new AtomicLong();
            this.fileCount = new AtomicInteger();
            // The scan runs asynchronously, so the totals stay at zero until it finishes.
            this.scan();
        }

        /**
         * get all files and adjust the fileNumber and size
         */
        private void scan() {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = directory.listFiles();
                    if (cachedFiles != null) {
                        int length = cachedFiles.length;

                        for (int index = 0; index < length; ++index) {
                            File cachedFile = cachedFiles[index];
                            // put returns null only for files not yet tracked, so files already
                            // added by track are not counted twice.
                            if (FileStore.this.fileTimes.put(cachedFile, cachedFile.lastModified()) == null) {
                                size = (int) ((long) size + sizeOf(cachedFile));
                                ++count;
                            }
                        }

                        FileStore.this.totalSize.addAndGet((long) size);
                        FileStore.this.fileCount.addAndGet(count);
                    }
                }
            })).start();
        }

        /**
         * when a new file write to file store
         * 1、check whether adjust fileCount
         *      true:delete the old one
         * 2、check whether adjust totoalSize
         * 3、fileCount.addAndGet(1) totoalSize.addAndGet(fileSize)
         * 4、modify file's lastModified and put it into fileTimes
         *
         */
        private void track(File file) {
            int fileNumber = this.fileCount.get();

            // Evicts until one slot is free. With a limit of Integer.MAX_VALUE this loop never
            // runs.
            while (fileNumber + 1 > this.maxCount) {
                long freed = this.evictOldest();
                this.totalSize.addAndGet(-freed);
                fileNumber = this.fileCount.addAndGet(-1);
            }

            this.fileCount.addAndGet(1);
            long fileSize = this.sizeOf(file);
            long evicted;

            // Evicts the oldest files until the new file fits or nothing is tracked. For example,
            // with a limit of 100, a total of 90 and a new file of 30, eviction continues until
            // the total is at most 70.
            for (long size = this.totalSize.get(); fileSize + size > this.maxSize && !this.fileTimes.isEmpty(); size = this.totalSize.addAndGet(-evicted)) {
                evicted = this.evictOldest();
            }

            this.totalSize.addAndGet(fileSize);
            Long modifyTime = Long.valueOf(System.currentTimeMillis());
            // The same timestamp is written to the file, so a later scan sees the same ordering.
            file.setLastModified(modifyTime.longValue());
            this.fileTimes.put(file, modifyTime);
        }

        private File fileFor(String key) {
            // Keys with equal hashCodes share a file, for example "Aa" and "BB". Negative hashes
            // give names like "-42".
            return new File(this.directory, key.hashCode() + "");
        }

        private void untrack(File file) {
            // Only tracked files change the totals. The size is read before the caller deletes the
            // file.
            if (this.fileTimes.remove(file) != null) {
                this.fileCount.addAndGet(-1);
                this.totalSize.addAndGet(-this.sizeOf(file));
            }
        }

        private void clear() {
            // Every file in the directory is deleted, including untracked ones.
            this.fileTimes.clear();
            this.totalSize.set(0L);
            this.fileCount.set(0);
            File[] files = this.directory.listFiles();
            if (files != null && files.length > 0) {
                int count = files.length;

                for (int index = 0; index < count; ++index) {
                    File file = files[index];
                    file.delete();
                }
            }

        }

        private long evictOldest() {
            long s = 0L;
            if (!this.fileTimes.isEmpty()) {
                File oldestFile = null;
                Long oldestTime = null;
                Set<Map.Entry<File, Long>> entries = this.fileTimes.entrySet();
                // Iterating a synchronizedMap view requires holding the map's own lock.
                synchronized (this.fileTimes) {
                    for (Map.Entry<File, Long> entry : entries) {
                        if (oldestFile == null) {
                            oldestFile = entry.getKey();
                            oldestTime = entry.getValue();
                        } else {
                            Long storedTime = entry.getValue();
                            if (storedTime < oldestTime) {
                                oldestFile = entry.getKey();
                                oldestTime = storedTime;
                            }
                        }
                    }
                }

                s = this.sizeOf(oldestFile);
                // The entry is dropped once the file is deleted or already gone. A file that fails
                // to delete stays tracked, yet its size is still returned.
                if (oldestFile.delete() || !oldestFile.exists()) {
                    this.fileTimes.remove(oldestFile);
                }

                return s;
            } else {
                return 0L;
            }
        }

        private long sizeOf(File file) {
            // length returns 0 for a file that does not exist.
            return file.length();
        }
    }
}
