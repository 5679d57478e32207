package com.prisario.music.model.equalizer;

/**
 * Captures the spectrum of an audio session for {@link VisualizerView}. Skeleton: inert yet (#5).
 */
public class VisualizerController {
	private OnDataCaptureListener listener;

	public VisualizerController(int audioSessionId) {
	}

	public boolean isEnabled() {
		return false;
	}

	public void setEnabled(boolean enabled) {
	}

	public void setOnDataCaptureListener(OnDataCaptureListener listener) {
		this.listener = listener;
	}

	public void release() {
	}

	/**
	 * Receives each captured FFT.
	 */
	public interface OnDataCaptureListener {
		void onDataCaptured(byte[] data);
	}
}
