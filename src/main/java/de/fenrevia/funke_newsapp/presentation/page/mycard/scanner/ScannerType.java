package de.fenrevia.funke_newsapp.presentation.page.mycard.scanner;

/**
 * The kinds of code the MyCard scanner reads; getIntValue() is what travels in the fragment
 * arguments ("scannerTypes").
 */
public enum ScannerType {
    /**
     * Keep 0 and 1 unchanged, because the arguments carry these numbers rather than the names.
     */
    QR_CODE(0),
    BARCODE(1);

    private final int intValue;

    ScannerType(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
