/*
 * Fixed table of rule engine scenes, each constant giving a scene code, a business app code and a
 * plan name; all four constants share the same app code.
 */
package kd.wtc.wtes.business.model;

/**
 * 调用规则引擎的业务场景: 场景编码、业务应用和场景方案名称
 */
public enum RuleEngineEnum {
    otp("wtp_otplan_scene", "wtp", "加班方案"),
    vp("wtp_vaplan_scene", "wtp", "休假方案"),
    qt("wtp_qtplan_scene", "wtp", "定额方案"),
    idp("wtp_idplan_scene", "wtp", "增减方案");

    private final String sceneNumber;
    private final String bizApp;
    private final String scenePlanName;

    RuleEngineEnum(String sceneNumber, String bizApp, String scenePlanName) {
        this.sceneNumber = sceneNumber;
        this.bizApp = bizApp;
        this.scenePlanName = scenePlanName;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getBizApp() {
        return bizApp;
    }

    public String getScenePlanName() {
        return scenePlanName;
    }
}
