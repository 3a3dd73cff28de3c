/*
 * Stand-in for the handheld's scanner service (android.device.ScanManager), a device that cannot be
 * had here. It does nothing: scans reach the app as the broadcast
 * android.intent.ACTION_DECODE_DATA with the extras barcode (byte[]) and length (int), and it
 * reports no settings, so the activities listen for that default action.
 */
package android.device;

public class ScanManager {

    public boolean openScanner() {
        return true;
    }

    public boolean closeScanner() {
        return true;
    }

    public boolean switchOutputMode(int mode) {
        return true;
    }

    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }

    public boolean stopDecode() {
        return true;
    }
}
