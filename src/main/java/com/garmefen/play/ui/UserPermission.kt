/*
 * Carries one permission request result and prints both of its arrays element by element in
 * toString.
 */
package com.garmefen.play.ui

class UserPermission(var requestCode: Int, var permissions: Array<String>, var grantResults: IntArray) {
    override fun toString(): String {
        return "UserPermission{" +
                "requestCode=" + requestCode +
                ", permissions=" + java.util.Arrays.toString(permissions) +
                ", grantResults=" + java.util.Arrays.toString(grantResults) +
                '}'.toString()
    }
}
