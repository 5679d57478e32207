package com.prisario.music.model.equalizer;

import android.media.audiofx.Visualizer;

/**
 * Captures the spectrum of an audio session for {@link VisualizerView}: 256-point FFTs at half the
 * maximum capture rate. Where no Visualizer can be made (for example without RECORD_AUDIO) the
 * controller is inert: never enabled, no data.
 */
public class VisualizerController {
	private Visualizer visualizer;
	private OnDataCaptureListener listener;
	private boolean enabled;

	public VisualizerController(int audioSessionId) {
		try {
			visualizer = new Visualizer(audioSessionId);
			visualizer.setCaptureSize(256);
			// Only FFT capture is requested (waveform false, fft true), at half the maximum
			// capture rate.
			visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				@Override
				public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
				}

				@Override
				public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
					// The listener can be set or cleared at any time; with none set, each capture
					// is dropped.
					if (listener != null) {
						listener.onDataCaptured(fft);
					}
				}
			}, Visualizer.getMaxCaptureRate() / 2, false, true);
		} catch (RuntimeException e) {
			// Leaves visualizer null, so every later call does nothing and isEnabled stays false.
			release();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Starts or stops capturing; a Visualizer in a bad state leaves it disabled.
	 */
	public void setEnabled(boolean enabled) {
		if (visualizer == null) {
			return;
		}
		try {
			// True only when enabling succeeded; disabling always leaves it false.
			this.enabled = visualizer.setEnabled(enabled) == Visualizer.SUCCESS && enabled;
		} catch (IllegalStateException e) {
			this.enabled = false;
		}
	}

	public void setOnDataCaptureListener(OnDataCaptureListener listener) {
		this.listener = listener;
	}

	/**
	 * Releases the Visualizer; the controller is inert afterwards.
	 */
	public void release() {
		if (visualizer != null) {
			visualizer.release();
			visualizer = null;
		}
		enabled = false;
	}

	/**
	 * Receives each captured FFT.
	 */
	public interface OnDataCaptureListener {
		void onDataCaptured(byte[] data);
	}
}
