// Stand-in for Cling, the UPnP library (see README): a device's unique name.
package org.teleal.cling.model.types;

public final class UDN {

    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    /** Reads a UDN as device descriptions write it, with or without the "uuid:" prefix. */
    public static UDN valueOf(String udn) {
        return new UDN(udn.startsWith("uuid:") ? udn.substring(5) : udn);
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && ((UDN) o).identifierString.equals(identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.hashCode();
    }

    @Override
    public String toString() {
        return "uuid:" + identifierString;
    }
}
