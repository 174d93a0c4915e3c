/*
 * Holds one imid, set by the constructor and replaceable through the setter.
 */
package com.jalverix.guishui.im.imservice.event;

public class OldPushEvent {

    private int imid;

    public OldPushEvent(int id){
        this.imid = id;
    }

    public int getImid() {
        return imid;
    }

    public void setImid(int imid) {
        this.imid = imid;
    }
}
