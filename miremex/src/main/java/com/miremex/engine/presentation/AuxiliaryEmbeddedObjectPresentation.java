package com.miremex.engine.presentation;

/**
 * A presentation that shows an agent in addition to its own presentation (as a member of an
 * agent group does); it never becomes the original owner of the agent's presentation.
 */
interface AuxiliaryEmbeddedObjectPresentation {
}
