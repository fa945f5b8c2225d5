// Stand-in for the Windows look and feel, which the JDK does not ship on Linux, written from its
// callers (drive.eject.DriveEjector, which sets it by class name). It is the Metal look and feel.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;
}
