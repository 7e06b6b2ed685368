package scene;

import java.util.ArrayList;

import event.Event;

/**
 *	This is base class for all scene nodes that define interface for
 *	adding and removing children from nodes as well as a minimal
 *	common layout logic.
 *
 */
public class GroupNode extends SceneNode {

	// *** Data ***
	
	protected ArrayList<SceneNode> children = new ArrayList<SceneNode>();
	
	// *** Lifecycle ***
	
	@Override
	public void clear() {
		children.clear();
		super.clear();
	}

	// *** Tree ***
	
	/**
	 *	Adds child to this node. If child already has a parent
	 *	it will be removed from the current parent.
	 */
	public void addChild( SceneNode child ) {
		children.add( child );
		
		// Any current parent must be a GroupNode, or this cast throws ClassCastException. The old
		// parent's removeChild sets the child's parent to null, so setParent has to come after it.
		if( child.getParent() != null ) {
			((GroupNode)child.getParent()).removeChild( child );
		}
		
		child.setParent( this );
	}
	
	/**
	 *	Removes the given child from this node and clears its parent.
	 */
	public void removeChild( SceneNode child ) {
		children.remove( child );
		child.setParent( (SceneNode)null );
	}
	
	/**
	 *	Traverses parent hierarchy to find the topmost Screen node.
	 */
	public Screen findRootScreen() {
		SceneNode node = this.getParent();
		// Each Screen met on the way up replaces the last one found, so the topmost Screen is
		// returned. The result is null when neither this node nor any ancestor is a Screen.
		Screen result = (this instanceof Screen) ? (Screen)this : null;
		
		for( ; node != null; ) {
			SceneNode parent = node.getParent();
			
			if( node instanceof Screen ) {
				result = (Screen)node; 
			}
			
			node = parent;
		}
		
		return result;
	}

	// *** Layout and update ***
	
	@Override
	public void layout( int width, int height ) {
		super.layout( width, height );
		
		int length = children.size();
    	for( int i = 0; i < length; i++ ) {
    		children.get( i ).layout( getWidth(), getHeight() );
    	}
	}
	
	@Override
    public void updateChildren() {
		super.updateChildren();
		if( children == null )return;

    	int length = children.size();
    	for( int i = 0; i < length; i++ ) {
    		SceneNode child = children.get( i );

    		child.layout( getWidth(), getHeight() );
    		// Screen children are laid out here, but their subtrees are reached only through
    		// updateTree.
    		if( !(child instanceof Screen) )child.updateChildren();
    	}
	}
	
	/**
	 *	Updates the whole subtree of this node.
	 */
	public void updateTree() {
		updateChildren();
		
		if( children == null )return;

		int length = children.size();
    	for( int i = 0; i < length; i++ ) {
    		SceneNode child = children.get( i );
    		if( child instanceof GroupNode ) ((GroupNode)child).updateTree();
		}
	}

	/**
	 *	Dispatches event to all child nodes.
	 */
	@Override
	public void dispatch( Event event ) {
		super.dispatch( event );
		
		int length = children.size();
    	for( int i = 0; i < length; i++ ) {
    		children.get( i ).dispatch( event );
    	}		
	}
	
	/**
	 *	Remove all children of this group.
	 */
	public void removeAll() {
		// Unlike removeChild, this leaves each child's parent link as it was.
		children.clear();
	}
	
}
