/*
 * One rule-engine call: scene, app, scene plan version, person and date, plus the input map built
 * from the conditions. Equal scene, app, plan version and input-value hash make equal params, so
 * persons with the same condition values share a cached result.
 */
package kd.wtc.wtes.business.ruleengine;

import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;

public class RuleParam {

    private final String sceneNumber;

    private final String bizApp;

    private final Long planVersionId;

    /**
     * The person id is carried to the call but not compared, so params for different persons can
     * still be equal.
     */
    private final long personId;

    private final LocalDate chainDate;

    /**
     * The init params are carried for the call and, like person and date, take no part in
     * equality.
     */
    private final Map<String, Object> initParams;

    /**
     * The plan name is set after construction and is ignored by equals and hashCode.
     */
    private String scenePlanName;

    /**
     * The map itself is never compared. Only the hash stored through setInputParaMapHashCode takes
     * part in equality.
     */
    private Map<String, Object> inputParaMap;

    /**
     * The hash stays 0 until it is set, so params never given a hash compare equal whenever scene,
     * app and plan version match.
     */
    private int inputParaMapHashCode;

    public RuleParam(String sceneNumber, String bizApp, Long planVersionId, long personId, LocalDate chainDate,
                     Map<String, Object> initParams) {
        this.sceneNumber = sceneNumber;
        this.bizApp = bizApp;
        this.planVersionId = planVersionId;
        this.personId = personId;
        this.chainDate = chainDate;
        this.initParams = initParams;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getBizApp() {
        return bizApp;
    }

    public Long getPlanVersionId() {
        return planVersionId;
    }

    public long getPersonId() {
        return personId;
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public String getScenePlanName() {
        return scenePlanName;
    }

    public void setScenePlanName(String scenePlanName) {
        this.scenePlanName = scenePlanName;
    }

    public Map<String, Object> getInputParaMap() {
        return inputParaMap;
    }

    public void setInputParaMap(Map<String, Object> inputParaMap) {
        this.inputParaMap = inputParaMap;
    }

    /**
     * Set this after the input map and before the param goes into a hashed collection, because
     * changing it afterwards changes hashCode.
     */
    public void setInputParaMapHashCode(int inputParaMapHashCode) {
        this.inputParaMapHashCode = inputParaMapHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RuleParam)) {
            return false;
        }
        RuleParam that = (RuleParam) o;
        // Equal input maps give equal hashes, but different maps can share a hash, so two params
        // with different inputs may still compare equal.
        return inputParaMapHashCode == that.inputParaMapHashCode
                && Objects.equals(sceneNumber, that.sceneNumber)
                && Objects.equals(bizApp, that.bizApp)
                && Objects.equals(planVersionId, that.planVersionId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four values equals compares, which keeps the equals and hashCode
        // contract.
        return Objects.hash(sceneNumber, bizApp, planVersionId, inputParaMapHashCode);
    }
}
