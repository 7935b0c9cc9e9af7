/*
 * Runs the ffmpeg command line as a child process, reads its merged output line by line, and turns
 * what it sees into listener events. perfromConversion serves both conversions and metadata
 * probes: getFileMetaInfo calls it with the input alone and then cuts the first Video: and Audio:
 * lines out of the captured text. cancelConversionProcess may be called from another thread and
 * shares the volatile process and cancelled fields with the running perfromConversion. The process
 * and file name fields hold only the most recent run.
 */
package com.gt.jigiy.core.mediaconversion.natives;

import com.gt.jigiy.core.mediaconversion.events.MediaConverterListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class FFMPEGwrapper {

    /**
     * Listeners in the order they were added; the fire methods call them on the thread that runs
     * the process, so a slow listener delays the reading of ffmpeg's output.
     */
    private Vector<MediaConverterListener> MediaConverterListeners;
    /**
     * Written by the running thread and read by cancelConversionProcess; null until the process
     * has started.
     */
    private volatile Process p;
    private volatile boolean cancelled = false;
    /**
     * Quoted input of the current run, used to name the file in the cancel event.
     */
    private String conversionFileName = null;
    /** Creates a new instance of FFMPEGwrapper */
    public FFMPEGwrapper() {
        MediaConverterListeners = new Vector<MediaConverterListener>(1, 1);
    }

    /**
     * Blocks for the whole probe; listeners get the probe's started and finished or warning
     * events, and the meta-parse event comes last.
     */
    public String getFileMetaInfo(String filePathAndName){
       String conversionOutput =  perfromConversion(filePathAndName);
       String mediaData = parseMetaData(conversionOutput);
       fireFileMetaParseComplete(filePathAndName, mediaData);
       return mediaData;
    }

    /**
     * The first argument must be the input and the last the output. The process gets both bare;
     * for listeners they are quoted in place inside the caller's array. With a single argument,
     * it is quoted once.
     */
    public String perfromConversion(String... Arguments) {
        ProcessBuilder pb = new ProcessBuilder();
        // ffmpeg writes its stream info and progress to stderr. Merging stderr into stdout lets
        // one reader see both streams and keeps either pipe from filling up.
        pb.redirectErrorStream(true);
        String[] commandArray = new String[(Arguments.length + 2)];
        commandArray[0] = "ffmpeg";
        commandArray[1] = "-i";
        // The process gets a copy of the bare arguments, and the quoting below changes only the
        // caller's array.
        System.arraycopy(Arguments, 0, commandArray, 2, Arguments.length);
        // wrap the input and output paths in quotes for the listeners
        String oldInputName = Arguments[0];
        String oldOutputName = Arguments[Arguments.length-1];
        Arguments[0] = "\"" + oldInputName +"\"";
        Arguments[Arguments.length-1] = "\"" + oldOutputName +"\"";
        System.out.println(Arguments[0]);
        System.out.println(Arguments[Arguments.length-1]);
        pb.command(commandArray);
        StringBuffer conversionOutputBuff = new StringBuffer();
        try {

            fireConversionStarted(Arguments[0]);
            conversionFileName = Arguments[0];
            p = pb.start();
            // a cancel that came while the process was starting
            if(cancelled){
                p.destroy();
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            // Reads until ffmpeg closes its output, which also happens when a cancel destroys the
            // process; the loop then ends and the exit code is checked.
            while ((line = br.readLine()) != null) {
                conversionOutputBuff.append(line);
                conversionOutputBuff.append('\n');
                // Any line containing "time", such as ffmpeg's periodic status line, is passed on
                // whole as progress.
                if(line.contains("time")){
                   fireMediaConverterProgress(Arguments[0],line);
                }
            }
            int exitCode = p.waitFor();
            // A non-zero exit still counts as finished when the output holds either of these two
            // texts, which is how a probe run without an output file can end. Otherwise listeners
            // get a warning and no finished event.
            if (exitCode != 0 && !conversionOutputBuff.toString().contains("Audio encoding failed") && !conversionOutputBuff.toString().contains("least one output file must be specified")) {
                System.out.println("Process execution terminated abnormally an error may have occured");
                fireConversionWarning(Arguments[0],"Process execution terminated abnormally, an error may have occured");
                return conversionOutputBuff.toString();
            }
            else{
               fireConversionFinished(Arguments[0]);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            System.err.println("An error occured whilst attempting to run the file conversion process");
            fireConversionError(Arguments[0],"An error occured whilst attempting to run the file conversion process");
        }catch(InterruptedException ie){
            ie.printStackTrace();
        }
        return conversionOutputBuff.toString();
    }

    /**
     * Sends "q" on stdin and then destroys the process regardless. A cancel that comes before the
     * process has started is kept, and perfromConversion destroys the process as soon as it starts.
     */
    public void cancelConversionProcess(){
        cancelled = true;
        if(p != null){
            // The "q" is best effort: a write failure is ignored, and destroy follows either way.
            DataOutputStream bos = new DataOutputStream(p.getOutputStream());
                try{
                 bos.writeUTF("q");
                }catch (IOException ex) {
            }

            p.destroy();
        }
        System.out.println("Cancel conversion request received");
        // Fired whether or not a process had started; conversionFileName holds the quoted input
        // once perfromConversion has reached that point.
        fireConversionCancelled(conversionFileName);
    }

    /**
     * Each part runs from the first Audio: or Video: to the end of that line; every captured line
     * ends with '\n', so the end is found. E.g. "...Video: h264, 640x360\n...Audio: aac, 44100
     * Hz\n" gives "Video: h264, 640x360\nAudio: aac, 44100 Hz", and with no video stream the first
     * line is Video:n/a.
     */
    private String parseMetaData(String conversionOutText){
        String rawAudioData = "";
        String rawVideoData = "Video:n/a";

         if(conversionOutText.contains("Audio:")){
             int audioTextIndex = conversionOutText.indexOf("Audio:");
             rawAudioData = conversionOutText.substring(audioTextIndex, conversionOutText.indexOf('\n',audioTextIndex));
         }
         if(conversionOutText.contains("Video:")){
             int videoTextIndex = conversionOutText.indexOf("Video:");
             rawVideoData = conversionOutText.substring(videoTextIndex, conversionOutText.indexOf('\n',videoTextIndex));
         }
         return rawVideoData + '\n' + rawAudioData;
    }

    public void addConversionListener(MediaConverterListener mcl){
        MediaConverterListeners.add(mcl);
    }

    /**
     * Every fire method has this shape: each registered listener is called in order on the calling
     * thread, and an exception thrown by a listener ends the loop and reaches the caller.
     */
    public void fireMediaConverterProgress(String fileName, String progress) {
        for (int i = 0; i < MediaConverterListeners.size(); i++) {
            MediaConverterListeners.get(i).onMediaConverterProgress(fileName, progress);
        }
    }

    public void fireConversionStarted(String fileName){
         for (int i = 0; i < MediaConverterListeners.size(); i++) {
            MediaConverterListeners.get(i).onConversionStarted(fileName);
        }
    }

    public void fireConversionFinished(String fileName){
        for (int i = 0; i < MediaConverterListeners.size(); i++) {
            MediaConverterListeners.get(i).onConversionFinished(fileName);
        }
    }

    public void fireConversionWarning(String fileName, String error){
         for (int i = 0; i < MediaConverterListeners.size(); i++) {
            MediaConverterListeners.get(i).onConversionWarning(fileName, error);
        }
    }

    public void fireConversionError(String fileName, String error){
        for (int i = 0; i < MediaConverterListeners.size(); i++) {
            MediaConverterListeners.get(i).onConversionError(fileName, error);
        }
    }

    public void fireFileMetaParseComplete(String fileName, String fileInfo){
        for (int i = 0; i < MediaConverterListeners.size(); i++) {
            MediaConverterListeners.get(i).onFileMetaParseComplete(fileName, fileInfo);
        }
    }

    public void fireConversionCancelled(String fileName){
         for (int i = 0; i < MediaConverterListeners.size(); i++) {
            MediaConverterListeners.get(i).onConversionCancelled(fileName);
        }
    }


    /**
     * Manual run of an audio conversion with bitrate and channel options.
     */
    public static void main(String[] args) {
        FFMPEGwrapper ffmpeg = new FFMPEGwrapper();
        ffmpeg.perfromConversion("C:\\Documents and Settings\\Sample User\\Beyonce - Ego.mp4", "-ab", "256k", "-ac", "2", "C:\\Documents and Settings\\Sample User\\Beyonce - Ego.mp3");
    }
}
