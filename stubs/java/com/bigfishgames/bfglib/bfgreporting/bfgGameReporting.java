/* Stand-in for the publisher SDK's game reporting (com.bigfishgames.bfglib.bfgreporting): see bfgReporting. */
package com.bigfishgames.bfglib.bfgreporting;

import java.util.Hashtable;

public class bfgGameReporting {
    private static final bfgGameReporting instance = new bfgGameReporting();

    public static bfgGameReporting sharedInstance() {
        return instance;
    }

    public void logAchievementEarned(String id) {
        bfgReporting.report("logAchievementEarned", id);
    }

    public void logCustomEvent(String name, Integer value, Integer level, String details1, String details2, String details3, Hashtable data) {
        bfgReporting.report("logCustomEvent", name, value, level, details1, details2, details3, data);
    }

    public void logGameHintRequested() {
        bfgReporting.report("logGameHintRequested");
    }

    public void logRateMainMenuCanceled() {
        bfgReporting.report("logRateMainMenuCanceled");
    }

    public void logPurchaseMainMenuShown() {
        bfgReporting.report("logPurchaseMainMenuShown");
    }

    public void logPurchaseMainMenuClosed() {
        bfgReporting.report("logPurchaseMainMenuClosed");
    }

    public void logPurchasePayWallShown(String name) {
        bfgReporting.report("logPurchasePayWallShown", name);
    }

    public void logPurchasePayWallClosed() {
        bfgReporting.report("logPurchasePayWallClosed");
    }

    public void logOptionsShown() {
        bfgReporting.report("logOptionsShown");
    }

    public void logMainMenuShown() {
        bfgReporting.report("logMainMenuShown");
    }

    public void logLevelStart(String name) {
        bfgReporting.report("logLevelStart", name);
    }

    public void logLevelFinished(String name) {
        bfgReporting.report("logLevelFinished", name);
    }

    public void logMiniGameStart(String name) {
        bfgReporting.report("logMiniGameStart", name);
    }

    public void logMiniGameFinished(String name) {
        bfgReporting.report("logMiniGameFinished", name);
    }

    public void logMiniGameSkipped(String name) {
        bfgReporting.report("logMiniGameSkipped", name);
    }

    public void logGameCompleted() {
        bfgReporting.report("logGameCompleted");
    }
}
