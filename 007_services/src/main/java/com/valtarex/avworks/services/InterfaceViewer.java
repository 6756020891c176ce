package com.valtarex.avworks.services;

import com.valtarex.video.videoViewer;

/**
 * Start of the video session viewer for the Explorer and its plug-ins, in process or as a program
 * of its own (ViewerCmdLineHelper.VIEWER_MAIN_CLASS). The arguments are those of
 * com.valtarex.video.videoViewer, which does the work.
 */
public class InterfaceViewer
{
    public static void main(String[] args)
    {
        videoViewer.launch(args, null);
    }
}
