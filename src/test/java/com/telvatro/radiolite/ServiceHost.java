package com.telvatro.radiolite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.media.MediaBrowserServiceCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.gms.cast.framework.CastContext;
import com.telvatro.radiolite.service.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests that play: binds RadioService for MediaBrowserCompat, gives the
 * device an MP3 decoder, connects a controller and runs the clock until something holds.
 */
public final class ServiceHost {
    /** PCM bytes of one decoded MP3 frame: 1152 samples, 2 channels, 16 bit. */
    private static final int PCM_FRAME = 1152 * 2 * 2;

    private ServiceHost() {
    }

    /** Creates RadioService (fresh cast context, MP3 decoder) and hands its binder to the host. */
    public static ServiceController<RadioService> bind() {
        ReflectionHelpers.setStaticField(CastContext.class, "sInstance", null);
        addMp3Decoder();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RadioService> controller = Robolectric.buildService(RadioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return controller;
    }

    /** A decoder for audio/mpeg that turns each frame into silence, as a device's would. */
    public static void addMp3Decoder() {
        String name = "test.mp3.decoder";
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build())
                .build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            if (in.hasRemaining()) {
                in.position(in.limit());
                out.put(new byte[PCM_FRAME]);
            }
        }));
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** Connects a MediaBrowserCompat to the bound service and returns its session's controller. */
    public static MediaControllerCompat connect() {
        Application app = RuntimeEnvironment.getApplication();
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, RadioService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        runUntil(browser::isConnected, 1000);
        return new MediaControllerCompat(app, browser.getSessionToken());
    }

    /** Moves the clock on in 20 ms steps (the player's threads get real time too) until condition or maxMillis. */
    public static boolean runUntil(BooleanSupplier condition, long maxMillis) {
        for (long waited = 0; waited <= maxMillis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
