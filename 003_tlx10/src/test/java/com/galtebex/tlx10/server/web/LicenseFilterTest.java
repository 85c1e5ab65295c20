package com.galtebex.tlx10.server.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.galtebex.tlx10.common.persistence.repositories.setting.audit.LogonHistoryRepository;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The licence check: a key that cannot be verified stops every request but the exempt paths. */
class LicenseFilterTest {

    @Test
    void aKeyThatCannotBeVerifiedShowsTheLicencePageButNotForStaticPaths() throws Exception {
        LogonHistoryRepository history = mock(LogonHistoryRepository.class);
        when(history.getDistinctLogins()).thenReturn(1);
        LicenseFilter filter = new LicenseFilter("SOME-KEY", true, history);

        MockHttpServletRequest page = new MockHttpServletRequest("GET", "/jde");
        page.setServletPath("/jde");
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(page, response, chain);
        assertThat(chain.getRequest()).isNull();
        assertThat(response.getForwardedUrl()).isEqualTo("/tl/license-missing");
        assertThat(page.getAttribute("message")).asString().contains("license key cannot be verified");

        MockHttpServletRequest css = new MockHttpServletRequest("GET", "/css/site.css");
        css.setServletPath("/css/site.css");
        MockFilterChain cssChain = new MockFilterChain();
        filter.doFilter(css, new MockHttpServletResponse(), cssChain);
        assertThat(cssChain.getRequest()).isSameAs(css);
    }
}
