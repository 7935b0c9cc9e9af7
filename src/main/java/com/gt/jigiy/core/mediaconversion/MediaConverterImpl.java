/*
 * Runs each conversion or metadata request as a ConverterWorker on a cached thread pool, so the
 * request methods return at once and jobs run concurrently. Initialize comes first, since it
 * creates the pool the request methods submit to. Conversion workers are kept by input path so
 * that cancelExistingConversion can reach them.
 */
package com.gt.jigiy.core.mediaconversion;

import com.gt.jigiy.core.mediaconversion.events.MediaConverterListener;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaConverterImpl implements MediaConverter {

    private ExecutorService executorThreadPool;
    /**
     * Keyed by input path; a second conversion of the same input replaces the first entry, so only
     * the later job can be cancelled.
     */
    private Hashtable<String, ConverterWorker> covertersMap = new Hashtable<String, ConverterWorker>();

    public void Initialize() {
        executorThreadPool = Executors.newCachedThreadPool();
    }

    public void doConversionOperation(String FilePathAndName, String outputFileNameAndPath, MediaConverterListener mcl)
            throws UnsupportedFormatException {
           ConverterWorker cw = new ConverterWorker();
           cw.setConversionMode(true);
           // The setters throw before the worker is stored or submitted, so a rejected request is
           // neither queued nor mapped.
           cw.setInputFileName(FilePathAndName);
           cw.setOutputFileName(outputFileNameAndPath);
           cw.addMediaConveterListenerToRequest(mcl);
           covertersMap.put(FilePathAndName, cw);
           executorThreadPool.submit(cw);
    }

    public void cancelExistingConversion(String fileName) {
        System.out.println("JIGIY CORE (MediaConverterImpl): Cancel Existing Conversion Request Received");
        System.out.println("Searching internal collection for: " + fileName + " Conversion Job...");
        if(covertersMap.containsKey(fileName)){
            System.out.println("Found");
            ConverterWorker ccw = covertersMap.get(fileName);
            ccw.cancelConversion();
        }

    }

    /**
     * Metadata workers are not put in the map, so they cannot be cancelled by name.
     */
    public void getFileMetaInformation(String fileName, MediaConverterListener mcl)throws UnsupportedFormatException  {
        ConverterWorker cw = new ConverterWorker();
        cw.setConversionMode(false);
        cw.setInputFileName(fileName);
        cw.addMediaConveterListenerToRequest(mcl);
        executorThreadPool.submit(cw);
    }



    /**
     * shutdownNow interrupts running workers; a worker waiting on ffmpeg's exit then returns
     * without a finished event.
     */
    public void unIntialize() {
        executorThreadPool.shutdownNow();
    }



}
