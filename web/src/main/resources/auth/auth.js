// Carries this page's query string on to its form and links, and shows its error and uuid.
var shown = new URLSearchParams(location.search);
var query = new URLSearchParams(location.search);
query.delete('error');
query.delete('uuid');
document.querySelectorAll('form').forEach(function (form) {
	if (form.method === 'get') {
		query.forEach(function (value, name) {
			if (!form.elements[name]) {
				var input = document.createElement('input');
				input.type = 'hidden';
				input.name = name;
				input.value = value;
				form.appendChild(input);
			}
		});
	} else {
		form.action += '?' + query;
	}
});
var linkQuery = new URLSearchParams(query);
linkQuery.delete('initialize_method');
linkQuery.delete('token');
document.querySelectorAll('a').forEach(function (link) {
	link.href += (link.href.indexOf('?') < 0 ? '?' : '&') + linkQuery;
});
if (shown.get('error')) {
	document.getElementById('error').textContent = 'Error: ' + shown.get('error')
		+ (shown.get('uuid') ? ' (reference ' + shown.get('uuid') + ')' : '');
}
