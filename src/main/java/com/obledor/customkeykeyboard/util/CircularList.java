/*
 * Holds values in a singly linked ring whose head is the newest node, so head.next is the oldest;
 * getNext moves the head one step and returns its value, looping forever.
 */
package com.obledor.customkeykeyboard.util;

// Basic circular linked list
//
public class CircularList<T> {
    private Node<T> head = null;
    private int size = 0;
    
    private class Node<T> {
        T value;
        Node<T> next;
        
        public Node(T value) {
            this.value = value;
            this.next = null;
        }
    }
    
    public void add(T value) {
		Node<T> node = new Node<>(value);

        size++;
        if (head == null) {
            // If this is the first node, create a circular referencing to itself
            head = node;
            node.next = node;
        }
        else {
            // Splice in after the head, then make the new node the head: adding A then B gives the
            // ring A->B->A with head B, so getNext returns A first.
            node.next = head.next;
            head.next = node;
            head = node;
        }
    }
    
    public T get() {
        return head != null ? head.value : null;
    }
    
    public T getNext() {
        if (head != null) {
            head = head.next;
            return head.value;
        }
        else
            return null;
    }
    
    public int size() {
        return size;
    }
}
