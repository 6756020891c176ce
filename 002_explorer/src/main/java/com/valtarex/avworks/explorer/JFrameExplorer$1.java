package com.valtarex.avworks.explorer;

/**
 * Marker type of the package-level constructors of the JFrameExplorer$... classes; it is only
 * ever passed as null.
 */
class JFrameExplorer$1
{
}
