// Stand-in for Readium 2 (org.readium.r2, the 2.0 API the e-book reader uses; not served by any
// registry): the Readium CSS user properties the reader sets, only those it names.
package org.readium.r2.shared

enum class ReadiumCSSName(val ref: String) {
    fontSize("--USER__fontSize"),
    appearance("--USER__appearance")
}
