package com.valtarex.vm;

/**
 * Marker type of the package constructor of JFrameVM_Simple$ThreadUpdate; JFrameVM_Simple passes
 * null.
 */
class JFrameVM_Simple$1 {
}
