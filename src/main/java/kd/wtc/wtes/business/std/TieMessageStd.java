/*
 * Immutable message pairing a level with text. toString renders the level, then a colon and a
 * space, then the text.
 */
package kd.wtc.wtes.business.std;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;

/**
 * 计算消息
 */
public class TieMessageStd implements TieMessage {
    private final TieMsgLevel level;
    private final String message;

    public TieMessageStd(TieMsgLevel level, String message) {
        this.level = level;
        this.message = message;
    }

    @Override
    public TieMsgLevel getLevel() {
        return level;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return level + ": " + message;
    }
}
