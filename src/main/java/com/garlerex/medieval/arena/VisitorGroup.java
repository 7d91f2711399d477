package com.garlerex.medieval.arena;

import com.nornetor.array.ObjectArray;
import com.nornetor.world.entity.SceneNode;

/**
 * A collection of visitors that passes each visit on to all of its members.
 */
class VisitorGroup extends ObjectArray implements Visitable {

    public VisitorGroup(int size, int step) {
        super(size, size);
    }

    @Override
    public void visit(Spawner spawner) {
        // Members are visited in index order. A member that is not Visitable makes the cast throw.
        for (int i = 0, count = getSize(); i < count; ++i) {
            ((Visitable) get(i)).visit(spawner);
        }
    }

    @Override
    public void visit(Spawner spawner, SceneNode node) {
        for (int i = 0, count = getSize(); i < count; ++i) {
            ((Visitable) get(i)).visit(spawner, node);
        }
    }
}
