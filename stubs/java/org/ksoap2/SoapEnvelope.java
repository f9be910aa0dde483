// Stand-in for ksoap2 (not served by any registry we reach): the SOAP version constant.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER12 = 120;
}
