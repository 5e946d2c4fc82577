// Stand-in for the listener of the PinLockView library (not served by any registry here):
// told the length and the text of the PIN after every digit or deletion.
package pinlistener;

public interface PinListener {
    void onPinChanged(int length, String pin);
}
