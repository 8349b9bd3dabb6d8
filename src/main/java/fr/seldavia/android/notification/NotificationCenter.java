package fr.seldavia.android.notification;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Centre de gestion des notifications. <br>
 * Un centre de gestion des notifications enregistre des objets (observers)
 * pour un nom de notification. Un observer spécifie une méthode à invoquer
 * quand il est averti du message.
 */
public class NotificationCenter {

	class NotificationObserver {
		Object object = null;
		String methodName = null;

		public NotificationObserver(Object pObject, String pMethodName) {
			object = pObject;
			methodName = pMethodName;
		}

		public void execute() {
			if (object != null) {
				try {
					Class<?> objectClass = object.getClass();
					Method objectMethod = objectClass.getMethod(methodName, null);
					if (objectMethod != null) {
						objectMethod.invoke(object, null);
					}
				} catch (SecurityException e) {
				} catch (NoSuchMethodException e) {
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
			}
		}
	}

	private static NotificationCenter _defaultCenter = null;

	private Map<String, List<NotificationObserver>> _observerMap = null;

	private NotificationCenter() {
		_observerMap = new HashMap<String, List<NotificationObserver>>();
	}

	public static NotificationCenter defaultCenter() {
		if (_defaultCenter == null) {
			_defaultCenter = new NotificationCenter();
		}
		return _defaultCenter;
	}

	/**
	 * Enregistre notificationObserver pour les notifications portant le nom
	 * notificationName ; la méthode notificationSelector (sans paramètre) lui
	 * sera invoquée à chaque envoi.
	 */
	public void addObserver_selector_name_object(Object notificationObserver, String notificationSelector,
			String notificationName, Object notificationSender) {

		List<NotificationObserver> nObservers = _observerMap.get(notificationName);
		if (nObservers == null) {
			nObservers = new ArrayList<NotificationObserver>();
			_observerMap.put(notificationName, nObservers);
		}

		nObservers.add(new NotificationObserver(notificationObserver, notificationSelector));
	}

	/**
	 * Retire notificationObserver de toutes les notifications pour lesquelles il est enregistré.
	 */
	public void removeObserver(Object notificationObserver) {
		for (List<NotificationObserver> nObservers : _observerMap.values()) {
			Iterator<NotificationObserver> itr = nObservers.iterator();
			while (itr.hasNext()) {
				if (itr.next().object == notificationObserver) {
					itr.remove();
				}
			}
		}
	}

	/**
	 * Envoie la notification à tous les observers enregistrés pour ce nom.
	 */
	public void postNotificationName_object(String notificationName, Object notificationSender) {
		postNotificationName_object_userInfo(notificationName, notificationSender, null);
	}

	/**
	 * Envoie la notification à tous les observers enregistrés pour ce nom.
	 */
	public void postNotificationName_object_userInfo(String notificationName, Object notificationSender, Map userInfo) {

		List<NotificationObserver> nObservers = _observerMap.get(notificationName);
		if (nObservers != null) {
			Iterator<NotificationObserver> itr = nObservers.iterator();
			while (itr.hasNext()) {
				NotificationObserver nObserver = itr.next();
				nObserver.execute();
			}
		}
	}

}
