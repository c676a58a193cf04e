// Stand-in for the VFI printer handle: VerifoneDriver only keeps it.
package com.galvoro.smartpos.deviceservice.aidl;

public interface IPrinter {
}
