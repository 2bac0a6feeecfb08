package net.ej3.hardware;

import android.hardware.Camera;

import net.ej3.util.Logger;

/**
 * The LED flash of the back camera, lit in torch mode. Calls do nothing while no camera is open.
 */
@SuppressWarnings("deprecation")
public class Flashlight {

	/**
	 * Null while no camera is held; tests read its flash mode directly.
	 */
	public static Camera camera = null;

	/** Opens the back camera once; later calls keep it. */
	public static void open() {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				// A failed open leaves camera null, so turnOn and turnOff then do nothing.
				Logger.error("Flashlight.open", "" + e);
			}
		}
	}

	public static void turnOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public static void turnOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private static void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);

			// Most devices light the torch only while the preview runs.
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode))
				camera.startPreview();
			else
				camera.stopPreview();
		}
	}

	public static void release() {
		if (camera != null) {
			camera.release();
			// Cleared so a later open() opens the camera again.
			camera = null;
		}
	}
}
