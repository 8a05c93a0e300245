// 登录页公用：登录成功时返回的 data 是登录前的授权地址，失败时显示消息
function goOrShow(result) {
	if (result.success) {
		location.href = result.data;
	} else {
		document.getElementById('message').textContent = result.message;
	}
}

function submitLogin(form, url) {
	form.onsubmit = function (event) {
		event.preventDefault();
		fetch(url, {method: 'POST', body: new URLSearchParams(new FormData(form))})
			.then(function (response) { return response.json(); })
			.then(goOrShow);
	};
}
