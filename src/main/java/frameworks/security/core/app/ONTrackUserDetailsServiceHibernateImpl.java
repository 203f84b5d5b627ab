/*
 * Loads users and their rights through named Hibernate queries on the current session of an
 * injected session factory, and answers whether a user has a DAG. loadUserByUsername runs the user
 * query, then the rights query, turns column 1 of each right row into an authority, and builds
 * ONTrackUserDetails from the user row's positional columns. setSessionFactory must be called
 * before any lookup, and each call needs a session already bound to the current context.
 */
package frameworks.security.core.app;

import frameworks.security.core.ONTrackUserDetails;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class ONTrackUserDetailsServiceHibernateImpl implements ONTrackUserDetailsService {
	
	private SessionFactory sessionFactory;
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		Session hs = sessionFactory.getCurrentSession();
		
		// uniqueResult gives null when no row matches, which becomes UsernameNotFoundException
		// below.
		Object[] user = (Object[]) hs.getNamedQuery("security.core.userDetails").setParameter("username", username).uniqueResult();
		
		if (user == null) {
			throw new UsernameNotFoundException(username);
		}
		
		List<Object[]> rights = hs.getNamedQuery("security.core.userRights").setParameter("username", username).list();
		// A set, so duplicate right names collapse into one authority.
		Set<GrantedAuthority> authorities = new HashSet<>(rights.size());
		for (Object[] o : rights) {
			authorities.add(new SimpleGrantedAuthority((String)o[1]));
		}
		
		// The row is read by position: 0 id, 1 username, 2 password, 3 status code, 4 role code, 5
		// location flag, 6 dag id; changing the query's select order breaks these casts.
		return new ONTrackUserDetails((Long)user[0], (String)user[1], (String)user[2], (String)user[3], (String)user[4], authorities, ((Boolean)user[5]), (Long)user[6]);
	}	
	
	@Override
	public boolean readUserHasDag(String username, Long dagId) {
		Object[] userDag = (Object[]) sessionFactory.getCurrentSession().getNamedQuery("security.core.userHasDag").setReadOnly(true)
				.setParameter("username", username).setParameter("dagId", dagId).uniqueResult();
		
		// Any matching row means the user has the DAG; the query is read-only, so loaded entities
		// are not dirty-checked.
		return userDag != null;
	}
	
	public void setSessionFactory(SessionFactory sf) {
		this.sessionFactory = sf;
	}	
}
