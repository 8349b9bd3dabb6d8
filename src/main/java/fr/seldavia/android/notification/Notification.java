package fr.seldavia.android.notification;

/**
 * Représentation d'une notification.
 * 
 */
public class Notification {
}
