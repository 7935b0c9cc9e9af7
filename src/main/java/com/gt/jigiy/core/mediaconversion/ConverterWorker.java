/*
 * Runs one ffmpeg job on a pool thread: either a metadata probe of the input or a conversion whose
 * ffmpeg arguments depend on the output file's ending. The setters configure the job before run is
 * called; run then calls either getMetaInformation alone or doConversion, which for .mpg output
 * first probes the input and reuses the width and height found in its Video: line. Each ffmpeg run
 * gets a fresh FFMPEGwrapper carrying the listener. cancelConversion, called from another thread,
 * shares the volatile ffmpg and conversionCancelled fields with the running job.
 */
package com.gt.jigiy.core.mediaconversion;

import com.gt.jigiy.core.mediaconversion.events.MediaConverterListener;
import com.gt.jigiy.core.mediaconversion.natives.FFMPEGwrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConverterWorker implements Runnable{

    private String inputFileName = "notSet";
    private String outputFileName = "notSet";
    /**
     * true makes run call doConversion; false only probes the input's metadata.
     */
    private boolean conversionMode = false;
    private MediaConverterListener mcl = null;

    private String audioBitrate = "256k";
    private String audioChannels = "2";
    private String videoBitrate = "600k";
    private String videoSize = "480x270";

    /**
     * Wrapper of the conversion run, read by cancelConversion on another thread; it stays null
     * while a .mpg job is still probing metadata, because the probe uses its own wrapper.
     */
    private volatile FFMPEGwrapper ffmpg;
    /**
     * Set by cancelConversion. A cancel that comes before the wrapper runs ffmpeg is kept here, so
     * that no conversion starts after it.
     */
    private volatile boolean conversionCancelled = false;

    public void setAudioChannels(String audioChannels){
        this.audioChannels = audioChannels;
    }
    public void setAudioBitrate(String audioBitrate){
        this.audioBitrate = audioBitrate;
    }
    public void setVideoBitrate(String videoBitrate){
        this.videoBitrate = videoBitrate;
    }
    public void setVideoSize(String videoSize){
        this.videoSize = videoSize;
    }
    public void setConversionMode(boolean conversionMode){
        this.conversionMode = conversionMode;
    }
    /**
     * Only the name's ending is checked; when the exception is thrown, the earlier name stays in
     * place.
     */
    public void setInputFileName(String inputFileName) throws UnsupportedFormatException{
        if(!inputFileName.endsWith("mp4") && !inputFileName.endsWith("flv")){
            throw new UnsupportedFormatException("Unsupported input format specified. Currently only .mp4 and .flv are supported");
        }
        this.inputFileName = inputFileName;
    }
    public void setOutputFileName(String outputFileName) throws UnsupportedFormatException{
        if(!outputFileName.endsWith(".mpg") && !outputFileName.endsWith(".mp3") && !outputFileName.endsWith(".mp4")){
            throw new UnsupportedFormatException("Unsupported output format specified. Currently only .mpg and .mp3 are supported");
        }
        this.outputFileName = outputFileName;
    }

    public void addMediaConveterListenerToRequest(MediaConverterListener mcl){
        this.mcl = mcl;
    }

    /**
     * The branch is picked from the output ending alone: .mpg gives a sized video conversion, .mp4
     * the small mobile one, .vob the DVD branch, and any other ending, such as .mp3, an audio
     * conversion.
     */
    private void doConversion() {
        if(isVideoConversionRequest()){
            // The probe carries the same listener, so the listener gets the probe's own started,
            // finished and meta-parse events before any event of the conversion itself.
            String rawVideoMetaData = getMetaInformation();
            String sourceVideoDimen = extractSrcVideoDimensions(rawVideoMetaData);
            // extractSrcVideoDimensions returns "NotSetxNotSet" when the metadata has no "Video:"
            // line with a size.
            if(!sourceVideoDimen.contains("NotSet")){
                System.out.println("Source video dimensions have been detected");
                // For a 640x360 source the output keeps 640x360 instead of the 480x270 default.
                this.videoSize = sourceVideoDimen;
            }
            ffmpg = new FFMPEGwrapper();
            if(mcl != null){
                ffmpg.addConversionListener(mcl);
            }
            // The flag is checked after ffmpg is set, so a cancel that comes later reaches the
            // wrapper instead. With the defaults and a 640x360 source, this runs ffmpeg -i in -ab
            // 256k -b 600k -s 640x360 -y out.mpg.
            if(!conversionCancelled) ffmpg.perfromConversion(inputFileName, "-ab", audioBitrate, "-b", videoBitrate, "-s", videoSize, "-y", outputFileName);
        }else if(isMobileVideoConversionRequest()){
            System.out.println("Mobile video conversion selected...");
            String audioCodec = "copy";

            // Mobile output is fixed at 320x240 and 4:3, with the audio stream copied; the bitrate
            // setters play no part here.
            videoSize = "320x240";
            String videoAspect = "4:3";
            ffmpg = new FFMPEGwrapper();
            if(mcl != null){
                ffmpg.addConversionListener(mcl);
            }
            if(!conversionCancelled) ffmpg.perfromConversion(inputFileName, "-s", videoSize, "-aspect", videoAspect, "-acodec", audioCodec, "-y", outputFileName);
        }else if(isDvdVideoConversionRequest()){
            String dvdTarget ="pal-dvd";
            String dvdAspect="16.9";

            ffmpg = new FFMPEGwrapper();
            
            
        }else{
            ffmpg = new FFMPEGwrapper();
            if(mcl != null){
                ffmpg.addConversionListener(mcl);
            }
            // Audio-only run built from the bitrate and channel setters, e.g. ffmpeg -i in.mp4 -ab
            // 256k -ac 2 -y out.mp3 with the defaults.
            if(!conversionCancelled) ffmpg.perfromConversion(inputFileName, "-ab", audioBitrate, "-ac", audioChannels, "-y", outputFileName);
        }

    }

    /**
     * The flag is set before ffmpg is read, so the check in doConversion stops a run that has not
     * yet started. While ffmpg is null, including during a .mpg job's metadata probe, the listener
     * is told directly; the probe runs on and only the conversion is skipped.
     */
    public void cancelConversion(){
        conversionCancelled = true;
        if(ffmpg != null){
            ffmpg.cancelConversionProcess();
        }else if(mcl != null){
            // Quoted the same way the wrapper quotes the input for its events, so the listener
            // sees one form of the name.
            mcl.onConversionCancelled("\"" + inputFileName + "\"");
        }
    }

    private String getMetaInformation(){
         FFMPEGwrapper ff = new FFMPEGwrapper();
         if(mcl != null){
            ff.addConversionListener(mcl);
         }
         // Blocks until the probe process ends and returns parseMetaData's Video and Audio
         // summary.
         String rawFileInfo = ff.getFileMetaInfo(inputFileName);
         System.out.println(rawFileInfo);
         return rawFileInfo;
    }

    /**
     * Reads the first WxH token after "Video:". For "Video: h264, yuv420p, 640x360 [SAR 1:1]" the
     * scan walks back from the 'x' to a space and gets 640. It then walks forward over the digits
     * and gets 360. The token needs a space before it and a width not starting with 0, so a codec
     * tag such as 0x31637661 is passed over.
     */
    private String extractSrcVideoDimensions(String rawVideoMetaData){
        String Vwidth = "NotSet";
        String Vheight = "NotSet";

        // The match starts at the space, so the first 'x' found from size.start() is the one
        // inside the size token.
        Matcher size = Pattern.compile(" [1-9][0-9]*x[0-9]").matcher(rawVideoMetaData);
        if(rawVideoMetaData.contains("Video:") && size.find(rawVideoMetaData.indexOf("Video:"))){
            int indexOfx = rawVideoMetaData.indexOf("x", size.start());
            char[] rawArray = rawVideoMetaData.toCharArray();
            StringBuffer widthBuff = new StringBuffer();
            StringBuffer heightBuff = new StringBuffer();
            int currentIndex = indexOfx;
               // The loop steps back before it appends, so it also appends the space it stops on;
               // the trim below removes that space.
               while(rawArray[currentIndex] != ' '){
                    currentIndex--;
                    widthBuff.append(rawArray[currentIndex]);
            }
            Vwidth = widthBuff.reverse().toString().trim();
            // The pattern guarantees at least one digit after the 'x', and the loop stops at the
            // first non-digit, such as the space before [SAR.
            for(int currentIndex2 = indexOfx +1;  Character.isDigit(rawArray[currentIndex2]);currentIndex2++){
                heightBuff.append(rawArray[currentIndex2]);
            }
            Vheight = heightBuff.toString();
        }
         return Vwidth + "x" + Vheight;
    }

    private boolean isVideoConversionRequest(){
        if(outputFileName.endsWith(".mpg")){
            return true;
        }
        return false;
    }

    private boolean isMobileVideoConversionRequest(){
        if(outputFileName.endsWith(".mp4")){
            return true;
        }
        return false;
    }

    private boolean isDvdVideoConversionRequest(){
        if(outputFileName.endsWith(".vob")){
            return true;
        }
        return false;
    }

    /**
     * A probe-only job reports through the listener's onFileMetaParseComplete; the returned string
     * is dropped.
     */
    public void run() {
        if(conversionMode){
            doConversion();
        }else{
            getMetaInformation();
        }
    }

    /**
     * Manual run of one .mp4 to .mp4 conversion, which takes the mobile branch, on a new thread.
     */
    public static void main(String[] args){
            ConverterWorker cw = new ConverterWorker();
            cw.setConversionMode(true);
        try {
            cw.setInputFileName("C:\\50_cent_think_about_me.mp4");
            cw.setOutputFileName("C:\\Test\\50_cent_think_about_me2.mp4");
            new Thread(cw).start();
        } catch (UnsupportedFormatException ex) {
            ex.printStackTrace();
        }
        
        
    }



}
