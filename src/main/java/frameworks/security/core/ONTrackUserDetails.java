/*
 * Holds one authenticated user for Spring Security: identity, password, status code, role code,
 * granted authorities, a location flag and a dag id. The status code alone decides every account
 * check, because the expiry, lock and credentials checks all defer to isEnabled, and isEnabled is
 * true only for the active code. The copy constructor reuses the authorities collection and every
 * other value but takes a new dag, so a cached instance keeps its own dag.
 */
package frameworks.security.core;

import java.util.Collection;
import java.util.HashSet;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class ONTrackUserDetails implements UserDetails {
	private static final long serialVersionUID = 1L;
	
	private static final String STATUS_ACTIVE = "A"; // reference code active status code
	
	private Long userId;
	private String username;
	private String password;
	
	private Long dagId;
	
	/**
	 * Starts empty for the no-argument constructor; the full constructor replaces it with the
	 * given collection itself, not a copy.
	 */
	private Collection<GrantedAuthority> authorities = new HashSet<GrantedAuthority>();
	private String statusCd;
	private String roleCd;
	private boolean locationAffiliated;

	public ONTrackUserDetails() {
		
	}
	
	
	public ONTrackUserDetails(Long userId, String username, String password, String statusCd, String roleCd, 
			Collection<GrantedAuthority> authorities, boolean locationAffiliated, Long dagId) {
		this.userId = userId;
		this.username = username;
		this.password = password;
		
		this.statusCd = statusCd;
		this.roleCd = roleCd;
		this.authorities = authorities;
		this.locationAffiliated = locationAffiliated;
		this.dagId = dagId;
	}

	/**
	 * A copy of the given user in another dag, so that the given instance, which a user cache may
	 * share, keeps its own dag.
	 */
	public ONTrackUserDetails(ONTrackUserDetails user, Long dagId) {
		this(user.userId, user.username, user.password, user.statusCd, user.roleCd, user.authorities, user.locationAffiliated, dagId);
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
	public String getRoleCd() {
		return roleCd;
	}

	public void setRoleCd(String roleCd) {
		this.roleCd = roleCd;
	}
	
	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return authorities;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public boolean isAccountNonExpired() {
		// Expiry, lock and credentials all follow status, so a user whose status is anything but
		// the active code fails every one of these checks.
		return isEnabled();
	}

	@Override
	public boolean isAccountNonLocked() {
		return isEnabled();
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return isEnabled();
	}

	@Override
	public boolean isEnabled() {
		// The constant is on the left, so a null statusCd gives false (disabled) instead of
		// throwing.
		return STATUS_ACTIVE.equals(statusCd);
	}
	
	public boolean isLocationAffiliated() {
		return locationAffiliated;
	}

	public void setLocationAffiliated(boolean locationAffiliated) {
		this.locationAffiliated = locationAffiliated;
	}
	
	public Long getDagId() {
		return dagId;
	}

	public void setDagId(Long dagId) {
		this.dagId = dagId;
	}

}
