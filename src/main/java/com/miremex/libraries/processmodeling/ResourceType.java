package com.miremex.libraries.processmodeling;

/**
 * Kind of the units of a resource pool. Moving units may be sent to entities and go home when
 * released; static units stay where they are and are never attached to an entity.
 */
public enum ResourceType {
  RESOURCE_STATIC,
  RESOURCE_MOVING
}
