/*
 * Wraps one push-message entity in a serializable event object; serializing the wrapper succeeds
 * only if the wrapped entity type is itself Serializable.
 */
package com.lormevio.math.event;

import com.evdanix.notice.model.JpushMessageEntity;

import java.io.Serializable;

public class PushMessageWrapper implements Serializable {

    private JpushMessageEntity entity;

    public JpushMessageEntity getEntity() {
        return entity;
    }

    public void setEntity(JpushMessageEntity entity) {
        this.entity = entity;
    }

    public PushMessageWrapper(JpushMessageEntity entity) {
        this.entity = entity;
    }

}
