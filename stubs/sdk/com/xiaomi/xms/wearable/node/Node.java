// Stand-in for the Xiaomi XMS wearable SDK (not served): a connected band or watch.
package com.xiaomi.xms.wearable.node;

public final class Node {
    public final String id;
    public final String name;

    public Node(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "Node{id=" + id + ", name=" + name + "}";
    }
}
