// Stand-in for the app-wall SDK's AppWallListener (com.prisario.appwall.listener): the
// lifecycle callbacks of the offer wall; the stand-in AppWall never calls them.
package com.prisario.appwall.listener;

/** Callbacks of the offer wall screen (started, stopped, created, resumed). */
public interface AppWallListener {

    void onStarted();

    void onStopped();

    void onCreated();

    void onResumed();
}
