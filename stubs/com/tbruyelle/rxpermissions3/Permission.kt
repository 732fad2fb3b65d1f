/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions3), which no registry here serves: one
 * permission's answer as requestEach hands it on.
 */
package com.tbruyelle.rxpermissions3

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false
) {
    override fun toString() = "Permission{name=$name, granted=$granted, rationale=$shouldShowRequestPermissionRationale}"
}
