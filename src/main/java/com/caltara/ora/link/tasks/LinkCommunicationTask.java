/*
 * Base class for tasks whose constructors fill operations. The list is then drained from the head
 * by popNextOperation until that method returns null.
 */
package com.caltara.ora.link.tasks;

import com.caltara.ora.link.operations.LinkOperation;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Eine Datenübertragung besteht hier aus mehreren einzelnen Operationen.
 */
public abstract class LinkCommunicationTask implements Serializable
{
    /**
     * Serializing a task also serializes this list, so every LinkOperation it holds must itself be
     * serializable.
     */
    protected final LinkedList<LinkOperation> operations = new LinkedList<>();

    protected LinkCommunicationTask()
    {
    }

    /**
     * Removes and returns the head of the list, or returns null once the list is empty. Repeated
     * calls therefore yield operations in the order the subclass added them.
     */
    public LinkOperation popNextOperation()
    {
        return operations.peek() != null ? operations.poll() : null;
    }
}
