/*
 * Declares two queries. Each returns dynamic objects for the given attendance person ids over a
 * check begin and end date.
 */
package kd.wtc.wtes.business.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ILogicCardQueryService {

    DynamicObject[] queryEffectiveMutiCard(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate);

    DynamicObject[] queryEffectiveOnceCard(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate);
}
