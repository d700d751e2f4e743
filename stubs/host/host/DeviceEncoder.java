// Stand-in for the device's H.264 encoder: MediaCodecList lists it as an encoder of video/avc taking
// a surface or semi-planar YUV input, and MediaCodec, created by its name, copies each frame
// through unchanged (frames up to 640 x 640).
package host;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

public class DeviceEncoder {
    public static final String NAME = "host.avc.encoder";

    public static void install() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(NAME).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 640))
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatSurface, CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        int size = 640 * 640 * 3 / 2;
        ShadowMediaCodec.addEncoder(NAME, new ShadowMediaCodec.CodecConfig(size, size, (in, out) -> out.put(in)));
    }
}
