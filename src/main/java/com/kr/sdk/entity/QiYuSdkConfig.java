package com.kr.sdk.entity;

/**
 * One entry of qiyu_sdk_config.json: the customer-service template, group and robot for a game
 * and language (and, for Chinese, an area). The ids are numbers written as strings.
 */
public class QiYuSdkConfig {
    private String gameId;
    private String language;
    private String area;
    private String templateId;
    private String groupId;
    private String robotId;
    private boolean robotShuntSwitch;

    public String getGameId() {
        return gameId;
    }

    public String getLanguage() {
        return language;
    }

    public String getArea() {
        return area;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getRobotId() {
        return robotId;
    }

    public boolean isRobotShuntSwitch() {
        return robotShuntSwitch;
    }
}
