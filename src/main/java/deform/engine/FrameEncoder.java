/*
 * Turns the bitmaps of an export frame provider into an H.264 MP4 file. Callers set frameWidth and
 * frameHeight, call prepare with the output path, then encodeFrames, then release. prepare picks
 * an encoder and a YUV 4:2:0 colour format. encodeFrames feeds the codec frames built by
 * fillYuvFrame, which letterboxes each bitmap to the frame size and converts it to the chosen
 * layout, and drains the encoded samples into the muxer. The muxer track is added and the muxer
 * started only when the codec reports its output format, so colorFormat, videoTrack and
 * muxerStarted carry state between these methods.
 */
package deform.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes the frames of a FrameSource with MediaCodec and writes them through a MediaMuxer.
 */
@SuppressLint("NewApi")
public class FrameEncoder {

    /**
     * Must be a DeformEditor.ExportFrameProvider by the time frames are read, because fillYuvFrame
     * casts it; if it is null, the stream ends at the first frame.
     */
    public FrameSource frameSource;
    /**
     * Set in prepare; fillYuvFrame uses it to choose between the planar and semi-planar byte
     * layouts.
     */
    public int colorFormat = 0;
    public MediaCodec codec = null;
    public MediaMuxer muxer;
    /**
     * Track index returned by addTrack once the codec reports its output format; samples are
     * written to it only after muxerStarted is set.
     */
    public int videoTrack;
    /**
     * Also decides in release whether muxer.stop() is called.
     */
    public boolean muxerStarted;
    public int pendingIndex = -1;
    /**
     * Output size in pixels; both must be set before prepare, because the codec format and the YUV
     * buffer size in encodeFrames are built from them.
     */
    public int frameHeight = -1;
    public int frameWidth = -1;
    public String outputPath;

    /**
     * Sets up the first H.264 encoder the device lists with a colour format fillYuvFrame handles,
     * at frameWidth x frameHeight, and the MP4 muxer writing to path.
     */
    public void prepare(String path) throws IOException {
        outputPath = path;
        String name = null;
        // The loop keeps scanning after a match; the name == null test is what keeps the earliest
        // encoder and its format.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !Arrays.asList(info.getSupportedTypes()).contains("video/avc")) {
                continue;
            }
            for (int format : info.getCapabilitiesForType("video/avc").colorFormats) {
                switch (format) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                        if (name == null) {
                            name = info.getName();
                            colorFormat = format;
                        }
                }
            }
        }
        // 2,000,000 bit/s at 15 frames per second, with a key frame every second; the 15 matches
        // the timestamp spacing used in encodeFrames.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", frameWidth, frameHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createByCodecName(name);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // The muxer is created here but not started; encodeFrames starts it once the codec's
        // output format is known.
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /* Encode the frames of the frame source and write them to the muxer */
    public boolean encodeFrames() {
        // Each dequeue waits at most 10 ms, so the loop alternates between feeding input and
        // draining output rather than blocking on either side.
        final int TIMEOUT_USEC = 10000;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        try {
            // Buffer arrays from the older API; the output array is fetched again when the codec
            // reports that its buffers changed.
            ByteBuffer[] inputBuffers = codec.getInputBuffers();
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();

            // pass through each frame
            int count = 0;
            boolean allFramesAdded = false, outputDone = false;
            // One YUV 4:2:0 frame is a full Y plane plus two quarter-size chroma planes: 640x480
            // gives 307200 + 2 x 76800 = 460800 bytes.
            byte[] input = new byte[(frameWidth * frameHeight * 3) / 2];
            try {
                do {

                    // grab a buffer to feed some data in to, until the end-of-stream one is queued
                    int inputBufIndex = allFramesAdded ? -1 : codec.dequeueInputBuffer(TIMEOUT_USEC);

                    // A negative index means no input buffer was free within the timeout, or all
                    // frames are already in; the loop then only drains output.
                    if (inputBufIndex >= 0) {
                        // Timestamps are in microseconds, 1/15 s apart after a fixed offset of
                        // 132: frame 3 gets 132 + 3,000,000 / 15 = 200132.
                        long pts = 132 + count * 1000000L / 15;
                        // count goes up even when fillYuvFrame reports no frame, and that false
                        // result is what ends the stream.
                        boolean frameDone = fillYuvFrame(input, count++);

                        // fill it if we've got more data, otherwise signal EOS
                        if (frameDone) {
                            ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                            inputBuf.clear();
                            if (inputBuf.capacity() >= input.length) {
                                inputBuf.put(input);
                            }
                            codec.queueInputBuffer(inputBufIndex, 0, input.length, pts, 0);
                        } else {
                            codec.queueInputBuffer(inputBufIndex, 0, 0, pts,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            // No more input buffers are dequeued after this; the loop keeps
                            // draining until the end-of-stream flag comes out.
                            allFramesAdded = true;
                        }
                    }

                    // dump one output frame
                    int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

                    // A non-negative status is an output buffer index; each one is released after
                    // its data is handled.
                    if (encoderStatus >= 0) {
                        ByteBuffer encodedData = outputBuffers[encoderStatus];

                        if (encodedData == null) {
                            // continue in a do-while jumps to the loop test, so outputDone keeps
                            // its earlier value and the loop runs again.
                            continue;
                        }

                        // codec config data is not written as a sample
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            bufferInfo.size = 0;
                        }

                        // write to file
                        if (bufferInfo.size != 0) {
                            // Samples can be written only after INFO_OUTPUT_FORMAT_CHANGED has
                            // added the track; the error thrown here is caught below and makes the
                            // method return false.
                            if (!muxerStarted) {
                                throw new RuntimeException("muxer hasn't started");
                            }

                            // adjust the ByteBuffer values to match BufferInfo
                            encodedData.position(bufferInfo.offset);
                            encodedData.limit(bufferInfo.offset + bufferInfo.size);
                            muxer.writeSampleData(videoTrack, encodedData, bufferInfo);
                        }

                        // The encoder holds frames back, so it is drained up to the end-of-stream
                        // buffer.
                        outputDone = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // release buffer
                        codec.releaseOutputBuffer(encoderStatus, false);
                    } else if (encoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {

                        // tracks output encoder changes
                        if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // With the older API, buffer indices now refer to a new array, so the
                            // cached array is replaced.
                            outputBuffers = codec.getOutputBuffers();
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                            // should happen once exactly, so throw if not
                            if (muxerStarted) {
                                throw new RuntimeException("format changed twice");
                            }

                            // The track is built from the codec's reported output format, which
                            // carries the codec-specific data, and must be added before start();
                            // that is why samples flagged as codec config are not written.
                            videoTrack = muxer.addTrack(codec.getOutputFormat());
                            muxer.start();
                            muxerStarted = true;
                        }
                    }
                } while (!outputDone);
            } catch (Throwable t) {
                // Any failure, including the RuntimeExceptions above, is printed and reported as
                // false; the codec and muxer stay allocated until release is called.
                t.printStackTrace();
                return false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        // Reached only after the end-of-stream output buffer has been seen.
        return true;
    }

    // fill a buffer with YUV data
    public final boolean fillYuvFrame(byte[] input, int frame) {

        // no frame source
        if (frameSource == null) {
            // A false result makes encodeFrames queue end-of-stream, so without a source the file
            // gets no frames.
            return false;
        }

        // Frame numbers start at 0 and go up by one per call; encodeFrames treats a null bitmap as
        // the end of the animation.
        Bitmap bmp = ((DeformEditor.ExportFrameProvider) frameSource).getFrame(frame);
        if (bmp == null) {
            return false;
        }
        int frameWidth = bmp.getWidth();
        int frameHeight = bmp.getHeight();
        // When the sizes differ, the bitmap is scaled to fit inside frameWidth x frameHeight,
        // keeping its aspect ratio, and centred.
        if (frameWidth != this.frameWidth || frameHeight != this.frameHeight) {

            // resize the source rectangle in to the dest bitmap, and then read from that
            Rect sourceRect = new Rect(0, 0, frameWidth, frameHeight);
            Bitmap resized = Bitmap.createBitmap(this.frameWidth, this.frameHeight, Bitmap.Config.RGB_565);
            Rect targetRect;
            // Cross-multiplied aspect test, true when the target is relatively taller, so the
            // width fills the frame. Source 400x300 into 320x320: 128000 > 96000, so height = 240,
            // top = 40, and the target rect is (0, 40, 320, 280).
            if (this.frameHeight * frameWidth > this.frameWidth * frameHeight) {
                int height = this.frameWidth * frameHeight / frameWidth;
                int top = (this.frameHeight - height) / 2;
                targetRect = new Rect(0, top, this.frameWidth, this.frameHeight - top);
            } else {
                // Otherwise the height fills the frame: source 300x400 into 320x320 gives width
                // 240, left 40, and target rect (40, 0, 280, 320).
                int width = frameWidth * this.frameHeight / frameHeight;
                int left = (this.frameWidth - width) / 2;
                targetRect = new Rect(left, 0, this.frameWidth - left, this.frameHeight);
            }

            Canvas canvas = new Canvas(resized);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bmp, sourceRect, targetRect, paint);
            // From here bmp is the resized copy, and that copy is what gets recycled at the end,
            // not the bitmap getFrame returned.
            bmp = resized;
        }
        // The locals now hold the target size, so the pixel array and the loops match the input
        // buffer in both branches.
        frameWidth = this.frameWidth;
        frameHeight = this.frameHeight;

        // convert the RGB_565 Bitmap to something more usable
        int[] argb = new int[frameWidth * frameHeight];
        // getPixels gives packed ARGB ints whatever the bitmap config, so the channel masks below
        // also work for RGB_565.
        bmp.getPixels(argb, 0, frameWidth, 0, 0, frameWidth, frameHeight);

        int yIndex = 0;
        switch (colorFormat) {

            // planar: Y plane, then the U and V planes
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                // The U plane starts after the w*h Y bytes, and V starts a further quarter after
                // that: 640x480 puts U at 307200 and V at 384000.
                int uvIndex = frameWidth * frameHeight;
                int uvIndex4 = uvIndex + uvIndex / 4;
                for (int j = 0, index = 0; j < frameHeight; j++) {
                    for (int i = 0; i < frameWidth; i++, index++) {
                        int r = (argb[index] & 0x00ff0000) >> 16;
                        int g = (argb[index] & 0x0000ff00) >> 8;
                        int b = (argb[index] & 0x000000ff) >> 0;
                        // Fixed-point conversion scaled by 256: white (255,255,255) gives Y =
                        // ((220 x 255 + 128) >> 8) + 16 = 235 and U = V = 128; every value is
                        // clamped to 0..255 before the byte cast.
                        int Y = ((+66 * r+ 129 * g+ 25 * b + 128) >> 8) + 16;
                        int U = ((-38 * r - 74 * g+ 112 * b + 128) >> 8) + 128;
                        int V = ((+112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                        input[yIndex++] = (byte)((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                        // Chroma is taken once per 2x2 block, from even rows at even pixel
                        // indices.
                        if (j % 2 == 0 && index % 2 == 0) {
                            input[uvIndex4++] = (byte)((V < 0) ? 0 : ((V > 255) ? 255 : V));
                            input[uvIndex++] = (byte)((U < 0) ? 0 : ((U > 255) ? 255 : U));
                        }
                    }
                }
                break;
            // semi-planar: Y plane, then interleaved U and V
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                // U and V bytes alternate in a single plane that starts after the w*h Y bytes.
                int ci = frameWidth * frameHeight;
                for (int j = 0, index = 0; j < frameHeight; j++) {
                    for (int i = 0; i < frameWidth; i++, index++) {
                        int r = (argb[index] & 0x00ff0000) >> 16;
                        int g = (argb[index] & 0x0000ff00) >> 8;
                        int b = (argb[index] & 0x000000ff) >> 0;
                        int Y = ((+66 * r+ 129 * g+ 25 * b + 128) >> 8) + 16;
                        int U = ((-38 * r - 74 * g+ 112 * b + 128) >> 8) + 128;
                        int V = ((+112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                        input[yIndex++] = (byte)((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                        if (j % 2 == 0 && index % 2 == 0) {
                            input[ci++] = (byte)((U < 0) ? 0 : ((U > 255) ? 255 : U));
                            input[ci++] = (byte)((V < 0) ? 0 : ((V > 255) ? 255 : V));
                        }
                    }
                }
                break;
        }
        bmp.recycle();
        return true;
    }

    /*
     * Source of the frames to encode.
     */
    public interface FrameSource {
    }
    /**
     * Only stores the source; the frame size must be set and prepare called before encodeFrames.
     */
    public FrameEncoder(FrameSource frameSource) {
        super();
        this.frameSource = frameSource;
    }

    // release the encoder and muxer
    public void release() {
        // The codec is stopped before release; muxer.stop() would throw if the muxer was never
        // started.
        if (codec != null) {
            codec.stop();
            codec.release();
            // Both fields are set to null so that a second call to release does nothing.
            codec = null;
        }
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }
}
